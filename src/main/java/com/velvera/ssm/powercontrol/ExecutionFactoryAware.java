/*
 * Per-operating-system factory whose implementations return a new power controller on each call.
 */
package com.velvera.ssm.powercontrol;

/**
 * Gives the power controller of one operating system.
 */
public interface ExecutionFactoryAware {
	public PowerControlAware getPowerControlAware();
}
