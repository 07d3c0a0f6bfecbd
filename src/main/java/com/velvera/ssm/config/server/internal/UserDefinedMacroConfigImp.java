/*
 * Holds user-defined macros as an ordered name-to-value map and describes itself to the config
 * framework inherited from RootConfigImp: its inherited KEY, its interface type, the object name
 * "macro" and an empty property list. newInstance always yields a fresh, empty instance, so macros
 * reach it only through the map that getMacros exposes.
 */
package com.velvera.ssm.config.server.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.internal.RootConfigImp;
import com.velvera.ssm.config.server.IUserDefinedMacroConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserDefinedMacroConfigImp extends RootConfigImp implements IUserDefinedMacroConfig {
	private static final long serialVersionUID = 1L;
	private static final String[] NO_PROPERTIES = new String[] {};

	private final Map<String, String> mMacros = new LinkedHashMap<String, String>();

	@Override
	public Map<String, String> getMacros() {
		// Returns the field itself, not a copy, so callers add and remove macros directly, in
		// insertion order.
		return mMacros;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	protected ValidationResult createValidationResult() {
		return new ValidationResult("macro");
	}

	@Override
	public Class<? extends IRootConfig> getType() {
		return IUserDefinedMacroConfig.class;
	}

	@Override
	public IRootConfig newInstance(String[] aDefinition) {
		// The definition array is not read.
		return new UserDefinedMacroConfigImp();
	}

	@Override
	public String[] getAllProperties() {
		return NO_PROPERTIES;
	}

	@Override
	public String[] getRequireProperties() {
		return NO_PROPERTIES;
	}

	@Override
	public String getObjectName() {
		return "macro";
	}
}
