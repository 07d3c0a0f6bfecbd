/*
 * Checked exception for a failed update check, carrying a user-facing message and optionally the
 * network or I/O failure that caused it.
 */
package com.velvera.ssm.agent.plugin.admin;

import java.io.Serializable;

public class ManifestException extends Exception implements Serializable {

	private static final long serialVersionUID = 6482075675922134406L;

	public ManifestException(String aMessage) {
		super(aMessage);
	}

	public ManifestException(Throwable aCause) {
		super(aCause);
	}

	public ManifestException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
