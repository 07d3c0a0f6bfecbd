/*
 * Immutable holder for an install request. The byte array is stored and returned as the same
 * reference, so changes the caller makes to it afterwards show through.
 */
package com.velvera.ssm.usecase.ssl;

import com.velvera.ssm.domain.usecase.Input;

/**
 * A certificate (DER or PEM bytes) and the alias to trust it under.
 */
public class InstallTrustCertificateInput implements Input {
	private final byte[] mCertificate;
	private final String mAlias;

	public InstallTrustCertificateInput( byte[] aCertificate, String aAlias ) {
		mCertificate = aCertificate;
		mAlias = aAlias;
	}

	public byte[] getCertificate() {
		return mCertificate;
	}

	public String getAlias() {
		return mAlias;
	}
}
