/*
 * Holds one parsed keystore definition: a name, an optional description, a file and a password,
 * all as strings. The base constructor keeps only keys from ALL_PROPERTIES_SET. validate requires
 * the name and the file. The name is the key the context matches in getConfig.
 */
package com.velvera.ssm.config.agent.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.agent.IKeystoreConfig;
import com.velvera.ssm.config.internal.RootConfigImp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This object is corresponding to 'keystore' definition in agent.cfg.
 */
public class KeystoreConfigImp extends RootConfigImp implements IKeystoreConfig {
	private static final long serialVersionUID = 1L;
	/**
	 * keystore_password is not required, so a definition without it still validates and
	 * getKeystorePassword returns null.
	 */
	private static final String[] REQUIRE_PROPERTIES = {"keystore_name", "keystore_file"};
	private static final String[] ALL_PROPERTIES = {"keystore_name", "description", "keystore_file", "keystore_password"};
	private static final Set<String> ALL_PROPERTIES_SET = new HashSet<String>(Arrays.asList(ALL_PROPERTIES));

	private String mKeystoreName;
	private String mDescription;
	private String mKeystoreFile;
	private String mKeystorePassword;

	public KeystoreConfigImp() {
	}

	public KeystoreConfigImp(final String[] aOjbDefinition) {
		super(aOjbDefinition, ALL_PROPERTIES_SET);
	}

	@Override
	public String getKey() {
		// getConfig returns the first keystore added whose name matches this value.
		return getKeystoreName();
	}

	@Override
	public IKeystoreConfig clone() {
		return (IKeystoreConfig) super.clone();
	}

	@Override
	protected ValidationResult createValidationResult() {
		return new ValidationResult("keystore");
	}

	@Override
	public Class<? extends IRootConfig> getType() {
		return IKeystoreConfig.class;
	}

	@Override
	public IRootConfig newInstance(String[] aDefinition) {
		return new KeystoreConfigImp(aDefinition);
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
		// toFileString writes this after "define ", and validate uses it in its messages, e.g.
		// "Missing required property 'keystore_file' in keystore definition".
		return "keystore";
	}

	public String getKeystoreName() {
		return mKeystoreName;
	}

	public void setKeystoreName(String aValue) {
		mKeystoreName = aValue;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aValue) {
		mDescription = aValue;
	}

	public String getKeystoreFile() {
		return mKeystoreFile;
	}

	public void setKeystoreFile(String aValue) {
		mKeystoreFile = aValue;
	}

	public String getKeystorePassword() {
		return mKeystorePassword;
	}

	public void setKeystorePassword(String aValue) {
		mKeystorePassword = aValue;
	}
}
