/*
 * Subclass of InstallTrustCertificateException that lets callers separate unparseable certificate
 * bytes from other install failures.
 */
package com.velvera.ssm.usecase.ssl;

/**
 * The given bytes are no X.509 certificate.
 */
public class InvalidCertificateFileException extends InstallTrustCertificateException {
	private static final long serialVersionUID = 1L;

	public InvalidCertificateFileException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
