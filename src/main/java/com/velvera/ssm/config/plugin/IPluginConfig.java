/*
 * Getters and setters for one plugin definition. Every value is a string except the class loader,
 * which is an object. clone is narrowed to IPluginConfig so copies keep this interface without a
 * cast.
 */
package com.velvera.ssm.config.plugin;

import com.velvera.ssm.config.IRootConfig;

/**
 * The 'plugin' definition of a plugin.cfg.
 */
public interface IPluginConfig extends IRootConfig {

	public String getPluginName();

	public void setPluginName(String aPlugin);

	public String getDescription();

	public void setDescription(String aDescription);

	public String getClassName();

	public void setClassName(String aClassName);

	public String getRequire();

	public void setRequire(String aPluginName);

	public String getVersion();

	public void setVersion(String aVersion);

	public ClassLoader getClassLoader();

	public void setClassLoader(ClassLoader aClassLoader);

	public String getActive();

	public void setActive(String aBool);

	public String getEnabled();

	public void setEnabled(String aEnabled);

	@Override
	public IPluginConfig clone();
}
