/*
 * Checked exception for the certificate-install use case. It is always built with a message and a
 * cause, and InvalidCertificateFileException refines it.
 */
package com.velvera.ssm.usecase.ssl;

/**
 * Adding a certificate to the trusted store failed.
 */
public class InstallTrustCertificateException extends Exception {
	private static final long serialVersionUID = 1L;

	public InstallTrustCertificateException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
