/*
 * Binds the generic UseCase contract to the lockdown input, output and checked exception types.
 */
package com.velvera.ssm.usecase.bmc.systemlockdown;

import com.velvera.ssm.domain.usecase.UseCase;

public interface ConfigSystemLockdownInteractor
		extends UseCase<ConfigSystemLockdownInput, ConfigSystemLockdownOutput, ConfigSystemLockdownException> {
}
