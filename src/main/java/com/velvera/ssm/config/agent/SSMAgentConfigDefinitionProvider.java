/*
 * Maps the three config object type names "agent", "keystore" and "acceptor" to prototype config
 * objects that are built once when the class loads.
 */
package com.velvera.ssm.config.agent;

import com.velvera.ssm.config.IConfigDefinitionProvider;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.agent.internal.AcceptorConfigImp;
import com.velvera.ssm.config.agent.internal.AgentConfigImp;
import com.velvera.ssm.config.agent.internal.KeystoreConfigImp;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to provide config child object list.
 */
public class SSMAgentConfigDefinitionProvider implements IConfigDefinitionProvider {

	private static final long serialVersionUID = 1L;
	
	private final static Map<String, IRootConfig> CONFIG_MAP;
	static {
		CONFIG_MAP = new HashMap<>();
		CONFIG_MAP.put("agent", new AgentConfigImp());
		CONFIG_MAP.put("keystore", new KeystoreConfigImp());
		CONFIG_MAP.put("acceptor", new AcceptorConfigImp());
	}
	
	@Override
	public final IRootConfig getPrototype(String aObjectType) {
		// Returns the same shared instance on every call for a given name, and null for any name
		// not in the map.
		return CONFIG_MAP.get(aObjectType);
	}
}
