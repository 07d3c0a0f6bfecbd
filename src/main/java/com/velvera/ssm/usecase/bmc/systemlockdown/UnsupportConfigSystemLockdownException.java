/*
 * Subtype of ConfigSystemLockdownException. Callers can catch it first to tell an unsupported BMC
 * apart from other failures, or catch the parent to handle both.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown;

/**
 * The BMC has no system lockdown mode.
 */
public class UnsupportConfigSystemLockdownException extends ConfigSystemLockdownException {
	private static final long serialVersionUID = 1L;

	public UnsupportConfigSystemLockdownException( String aMsg, Throwable aCause ) {
		super( aMsg, aCause );
	}
}
