/*
 * Carries no data. The private constructor leaves the shared NO_OUTPUT as the only instance
 * callers can use.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown;

import com.velvera.ssm.domain.usecase.Output;

public class ConfigSystemLockdownOutput implements Output {
	public static final ConfigSystemLockdownOutput NO_OUTPUT = new ConfigSystemLockdownOutput();

	private ConfigSystemLockdownOutput() {
	}
}
