/*
 * Keystore definition with no accessors beyond IRootConfig; clone keeps this type.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.config.IRootConfig;

/**
 * The 'keystore' definition of agent.cfg.
 */
public interface IKeystoreConfig extends IRootConfig {

	@Override
	public IKeystoreConfig clone();
}
