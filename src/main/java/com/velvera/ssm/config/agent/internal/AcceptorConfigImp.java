/*
 * Holds one parsed acceptor definition, with every value as a string. The base constructor reads
 * the "key value" lines and keeps only keys found in ALL_PROPERTIES_SET. It fills the data map and
 * passes each kept pair to RootConfigUtil.setValue. validate later checks REQUIRE_PROPERTIES. The
 * acceptor name is the key that the context matches in getConfig, and getType groups this config
 * with the other acceptors.
 */
package com.velvera.ssm.config.agent.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.agent.IAcceptorConfig;
import com.velvera.ssm.config.internal.RootConfigImp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This object is corresponding to 'acceptor' definition in agent.cfg.
 */
public class AcceptorConfigImp extends RootConfigImp implements IAcceptorConfig {
	private static final long serialVersionUID = 1L;
	/**
	 * validate reports an error for each of these that is absent or has an empty value, so a bare
	 * "ssl_enabled" line still counts as missing.
	 */
	private static final String[] REQUIRE_PROPERTIES = {"acceptor_name", "port", "ssl_enabled"};
	private static final String[] ALL_PROPERTIES = {"acceptor_name", "description", "address", "port", "ssl_enabled", "agent_keystore", "trust_keystore"};
	/**
	 * This is the lookup set given to the base constructor. A key outside it is not stored; it is
	 * recorded as unknown and reported later by validate.
	 */
	private static final Set<String> ALL_PROPERTIES_SET = new HashSet<String>(Arrays.asList(ALL_PROPERTIES));

	private String mAcceptorName;
	private String mDescription;
	private String mAddress;
	private String mPort;
	private String mSslEnabled;
	private String mAgentKeystore;
	private String mTrustKeystore;

	/**
	 * Leaves every property unset. Calling newInstance on such an instance builds a parsed one.
	 */
	public AcceptorConfigImp() {
	}

	public AcceptorConfigImp(final String[] aOjbDefinition) {
		super(aOjbDefinition, ALL_PROPERTIES_SET);
	}

	@Override
	public String getKey() {
		// ConfigContextImp.getConfig matches on this value, so when two acceptors share a name
		// only the first one added is reachable by key.
		return getAcceptorName();
	}

	@Override
	public IAcceptorConfig clone() {
		// The cast holds because the base clone copies the runtime class, so the copy is still an
		// AcceptorConfigImp.
		return (IAcceptorConfig) super.clone();
	}

	@Override
	protected ValidationResult createValidationResult() {
		return new ValidationResult("acceptor");
	}

	@Override
	public Class<? extends IRootConfig> getType() {
		return IAcceptorConfig.class;
	}

	@Override
	public IRootConfig newInstance(String[] aDefinition) {
		return new AcceptorConfigImp(aDefinition);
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
		return "acceptor";
	}

	public String getAcceptorName() {
		return mAcceptorName;
	}

	public void setAcceptorName(String aValue) {
		mAcceptorName = aValue;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aValue) {
		mDescription = aValue;
	}

	@Override
	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String aValue) {
		mAddress = aValue;
	}

	public String getPort() {
		return mPort;
	}

	/**
	 * The port is stored as given; no check that it is a number is made in this class.
	 */
	public void setPort(String aValue) {
		mPort = aValue;
	}

	public String getSslEnabled() {
		return mSslEnabled;
	}

	public void setSslEnabled(String aValue) {
		mSslEnabled = aValue;
	}

	@Override
	public String getAgentKeystore() {
		return mAgentKeystore;
	}

	public void setAgentKeystore(String aValue) {
		mAgentKeystore = aValue;
	}

	@Override
	public String getTrustKeystore() {
		return mTrustKeystore;
	}

	public void setTrustKeystore(String aValue) {
		mTrustKeystore = aValue;
	}
}
