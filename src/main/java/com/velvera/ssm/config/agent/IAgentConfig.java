/*
 * Typed view of an agent definition. It exposes the plugin path, acceptor name, allowed IP,
 * version and thread pool size, all as text; clone returns this type.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.config.IRootConfig;

/**
 * The 'agent' definition of agent.cfg.
 */
public interface IAgentConfig extends IRootConfig {

	public String getPluginPath();

	public String getAcceptor();

	public String getAllowIp();

	public String getVersion();

	public String getThreadpoolSize();

	@Override
	public IAgentConfig clone();
}
