/*
 * Immutable request for the lockdown use case. It holds whether lockdown is turned on or off,
 * whether a reboot follows the command, and which BMC to reach.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown;

import com.velvera.ssm.domain.usecase.Input;
import com.velvera.ssm.usecase.bmc.BmcInfo;

public class ConfigSystemLockdownInput implements Input {
	private final boolean mEnabledLockDown;
	private final boolean mRebootAfterCmd;
	/**
	 * Same reference as passed in; the constructor does not check it for null.
	 */
	private final BmcInfo mBmcInfo;

	public ConfigSystemLockdownInput( boolean aEnabledLockDown, boolean aRebootAfterCmd, BmcInfo aBmcInfo ) {
		mEnabledLockDown = aEnabledLockDown;
		mRebootAfterCmd = aRebootAfterCmd;
		mBmcInfo = aBmcInfo;
	}

	public boolean isEnabledLockDown() {
		return mEnabledLockDown;
	}

	public boolean isRebootAfterCmd() {
		return mRebootAfterCmd;
	}

	public BmcInfo getBmcInfo() {
		return mBmcInfo;
	}
}
