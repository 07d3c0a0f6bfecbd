/*
 * Typed view of an acceptor definition: its address and the key store names for the agent and for
 * trusted peers. clone is narrowed to this type.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.config.IRootConfig;

/**
 * The 'acceptor' definition of agent.cfg.
 */
public interface IAcceptorConfig extends IRootConfig {

	public String getAddress();

	public String getAgentKeystore();

	public String getTrustKeystore();

	@Override
	public IAcceptorConfig clone();
}
