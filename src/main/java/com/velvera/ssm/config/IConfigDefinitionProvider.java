/*
 * Maps an object type name from a configuration file to a prototype config; readConfig hands the
 * provider to ConfigParser.
 */
package com.velvera.ssm.config;

import java.io.Serializable;

/**
 * Gives the prototype config for an object type name of a configuration file.
 */
public interface IConfigDefinitionProvider extends Serializable {

	public IRootConfig getPrototype(String aObjectType);
}
