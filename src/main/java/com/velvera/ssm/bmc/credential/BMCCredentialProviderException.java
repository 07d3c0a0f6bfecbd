/*
 * Checked exception thrown by IBMCCredentialProvider; RedfishCommand turns it into
 * BMCCommandRequestException and keeps it as the cause.
 */
package com.velvera.ssm.bmc.credential;

/**
 * A credential provider could not supply a credential.
 */
public class BMCCredentialProviderException extends Exception {
	private static final long serialVersionUID = 1L;

	public BMCCredentialProviderException() {
		super();
	}

	public BMCCredentialProviderException( String aMsg ) {
		super( aMsg );
	}

	public BMCCredentialProviderException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
