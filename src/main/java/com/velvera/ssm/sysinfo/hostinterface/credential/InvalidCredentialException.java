package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.velvera.ssm.bmc.credential.BMCCredentialProviderException;

/**
 * Exception caught when loading credential provider
 */
public class InvalidCredentialException extends BMCCredentialProviderException {

	/**
	 * Generate serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; use the String constructor when the caller has a reason to report.
	 */
	public InvalidCredentialException() {
		super();
	}

	/**
	 * The message goes unchanged to BMCCredentialProviderException, and no cause is attached.
	 */
	public InvalidCredentialException(String msg) {
		super(msg);
	}

}
