/*
 * Contract for a configuration source. SD5ConfigPlatform.init calls buildConfigContext with a
 * fresh context and the caller's collector.
 */
package com.velvera.ssm.config;

import com.velvera.ssm.config.parser.IErrorCollector;

import java.util.Properties;

public interface IConfigFactory {

	public void init(Properties aSetting) throws ConfigDefinitionException;

	public void buildConfigContext(IConfigContext aCfgContext, IErrorCollector aErrorCollector)
			throws ConfigDefinitionException;
}
