/*
 * Holds one parsed agent definition, with every value as a string. The base constructor keeps only
 * keys in ALL_PROPERTIES_SET, fills the data map and passes each pair to RootConfigUtil.setValue.
 * validate later checks REQUIRE_PROPERTIES. The agent name is the lookup key in the context, and
 * getType groups the config under IAgentConfig.
 */
package com.velvera.ssm.config.agent.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.agent.IAgentConfig;
import com.velvera.ssm.config.internal.RootConfigImp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This object is corresponding to 'agent' definition in agent.cfg.
 */
public class AgentConfigImp extends RootConfigImp implements IAgentConfig {
	private static final long serialVersionUID = 1L;
	/**
	 * Only these two must be present and non-empty. acceptor, allow_ip and threadpool_size may be
	 * left out, and their getters then return null.
	 */
	private static final String[] REQUIRE_PROPERTIES = {"agent_name", "plugin_path"};
	private static final String[] ALL_PROPERTIES = {"agent_name", "description", "plugin_path", "acceptor", "allow_ip", "version", "threadpool_size"};
	private static final Set<String> ALL_PROPERTIES_SET = new HashSet<String>(Arrays.asList(ALL_PROPERTIES));

	private String mAgentName;
	private String mDescription;
	private String mPluginPath;
	/**
	 * Holds the acceptor value exactly as written; nothing in this class resolves it to an
	 * acceptor config.
	 */
	private String mAcceptor;
	private String mAllowIp;
	private String mVersion;
	/**
	 * Kept as text; this class does no number parsing or range check on it.
	 */
	private String mThreadpoolSize;

	public AgentConfigImp() {
	}

	public AgentConfigImp(final String[] aOjbDefinition) {
		super(aOjbDefinition, ALL_PROPERTIES_SET);
	}

	@Override
	public String getKey() {
		return getAgentName();
	}

	@Override
	public IAgentConfig clone() {
		// Works because the base clone copies the runtime class, so the copy stays an
		// AgentConfigImp.
		return (IAgentConfig) super.clone();
	}

	@Override
	protected ValidationResult createValidationResult() {
		return new ValidationResult("agent");
	}

	@Override
	public Class<? extends IRootConfig> getType() {
		return IAgentConfig.class;
	}

	@Override
	public IRootConfig newInstance(String[] aDefinition) {
		// Parses aDefinition into a new instance; the receiver's own values are not used.
		return new AgentConfigImp(aDefinition);
	}

	@Override
	public String[] getAllProperties() {
		return ALL_PROPERTIES;
	}

	@Override
	public String[] getRequireProperties() {
		return REQUIRE_PROPERTIES;
	}

	@Override
	public String getObjectName() {
		return "agent";
	}

	public String getAgentName() {
		return mAgentName;
	}

	public void setAgentName(String aValue) {
		mAgentName = aValue;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aValue) {
		mDescription = aValue;
	}

	@Override
	public String getPluginPath() {
		return mPluginPath;
	}

	public void setPluginPath(String aValue) {
		mPluginPath = aValue;
	}

	@Override
	public String getAcceptor() {
		return mAcceptor;
	}

	public void setAcceptor(String aValue) {
		mAcceptor = aValue;
	}

	@Override
	public String getAllowIp() {
		return mAllowIp;
	}

	public void setAllowIp(String aValue) {
		mAllowIp = aValue;
	}

	@Override
	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aValue) {
		mVersion = aValue;
	}

	@Override
	public String getThreadpoolSize() {
		return mThreadpoolSize;
	}

	public void setThreadpoolSize(String aValue) {
		mThreadpoolSize = aValue;
	}
}
