/*
 * Checked error for a configuration that cannot be loaded. One constructor takes a message; the
 * other prints the factory's resource name followed by its collected errors.
 */
package com.velvera.ssm.config;

/**
 * A configuration that cannot be read or is not valid.
 */
public class ConfigDefinitionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigDefinitionException(String aMessage) {
		super(aMessage);
	}

	public ConfigDefinitionException(AbstractConfigFactory aFactory) {
		// Reads the collector at construction, so it must be created after validation to include
		// the errors.
		super(aFactory.getResourceName() + " : " + aFactory.getErrorCollector().print());
	}
}
