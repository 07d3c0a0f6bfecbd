/*
 * Builds a one-line config from a key plus a value and stamps it with the parser's file path. It
 * adds the config to the parser's context and returns it so the caller can set more. No line
 * number is set here.
 */
package com.velvera.ssm.config.parser;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.server.IDirectiveConfig;
import com.velvera.ssm.config.server.internal.DirectiveConfigImp;
import com.velvera.ssm.config.server.internal.ResourceConfigImp;

/**
 * Adds the configs kept for directive and resource lines to the parser's context.
 */
public class ParserUtil {

	private ParserUtil() {
	}

	public static IDirectiveConfig addDirectiveConfig(String aKey, String aValue, ConfigParser aParser) {
		// Key and value are joined without a separator: "cfg_file=" and "x.cfg" give
		// "cfg_file=x.cfg".
		IDirectiveConfig config = new DirectiveConfigImp(new String[] { aKey + aValue });
		config.setAbsolutePath(aParser.getFilePath());
		aParser.getConfigContext().addConfig(config);
		return config;
	}

	public static IRootConfig addResourceConfig(String aKey, String aValue, ConfigParser aParser) {
		IRootConfig config = new ResourceConfigImp(new String[] { aKey + aValue });
		config.setAbsolutePath(aParser.getFilePath());
		aParser.getConfigContext().addConfig(config);
		return config;
	}
}
