/*
 * Windows form of the per-OS factory; each call returns a new WindowsPowerController and no
 * instance is reused.
 */
package com.velvera.ssm.powercontrol.internal;

import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;

public class WindowsExecutionFactory implements ExecutionFactoryAware {
	@Override
	public PowerControlAware getPowerControlAware() {
		return new WindowsPowerController();
	}
}
