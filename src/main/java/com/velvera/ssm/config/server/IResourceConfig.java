/*
 * Exposes the key and value of one kept line separately; both can be read and replaced after
 * parsing.
 */
package com.velvera.ssm.config.server;

import com.velvera.ssm.config.IRootConfig;

/**
 * A "key=value" line kept from a configuration file.
 */
public interface IResourceConfig extends IRootConfig {

	public String getResourceKey();

	public String getResourceValue();

	public void setResourceKey(String aResourceKey);

	public void setResourceValue(String aResourceValue);
}
