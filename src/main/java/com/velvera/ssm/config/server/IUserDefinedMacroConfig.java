/*
 * Gives the user-defined macros as a name-to-value map; KEY is this config's fixed name constant.
 */
package com.velvera.ssm.config.server;

import com.velvera.ssm.config.IRootConfig;

import java.util.Map;

/**
 * The "$USERn$" macros defined in resource files.
 */
public interface IUserDefinedMacroConfig extends IRootConfig {

	public static final String KEY = "user_defined_macros";

	public Map<String, String> getMacros();
}
