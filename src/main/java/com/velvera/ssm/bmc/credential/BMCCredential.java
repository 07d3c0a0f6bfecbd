/*
 * Mutable holder for a BMC account, read by RedfishCommand when a config has no id. Both fields
 * can change after construction, and no check is made on either.
 */
package com.velvera.ssm.bmc.credential;

/**
 * BMC user name and password; both null when made with no arguments.
 */
public class BMCCredential {
	private String username;
	private String password;

	public BMCCredential() {
	}

	public BMCCredential( String aUsername, String aPassword ) {
		username = aUsername;
		password = aPassword;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername( String aUsername ) {
		username = aUsername;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword( String aPassword ) {
		password = aPassword;
	}
}
