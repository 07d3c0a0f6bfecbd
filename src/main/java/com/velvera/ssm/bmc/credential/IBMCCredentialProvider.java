/*
 * Contract for credential sources; any failure is reported as the checked
 * BMCCredentialProviderException.
 */
package com.velvera.ssm.bmc.credential;

/**
 * Supplies a BMC credential (from a cache, a file or by creating a BMC account).
 */
public interface IBMCCredentialProvider {
	public BMCCredential getBMCCredential() throws BMCCredentialProviderException;
}
