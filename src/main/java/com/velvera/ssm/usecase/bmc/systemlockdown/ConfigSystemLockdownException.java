/*
 * Checked exception for a failed lockdown change. It is always built with a message and a cause,
 * and UnsupportConfigSystemLockdownException narrows it.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown;

/**
 * Setting the system lockdown mode (or the reset after it) failed.
 */
public class ConfigSystemLockdownException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigSystemLockdownException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
