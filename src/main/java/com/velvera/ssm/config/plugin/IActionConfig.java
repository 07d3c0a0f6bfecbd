/*
 * Getters and setters for one action definition. Every value is held as a string, including the
 * counts, timeouts and enabled flag, and no typed view is offered here. clone is narrowed to
 * IActionConfig so copies need no cast.
 */
package com.velvera.ssm.config.plugin;

import com.velvera.ssm.config.IRootConfig;

/**
 * The 'action' definition of a plugin.cfg.
 */
public interface IActionConfig extends IRootConfig {

	public String getActionName();

	public void setActionName(String aActionName);

	public String getPluginName();

	public void setPluginName(String aPlugin);

	public String getDescription();

	public void setDescription(String aDescription);

	public String getArgs();

	public void setArgs(String aArgs);

	public String getMaxInstance();

	public void setMaxInstance(String aMaxInstance);

	public String getMaxWaitingLength();

	public void setMaxWaitingLength(String aMaxWaitingLength);

	public String getWaitingTimeout();

	public void setWaitingTimeout(String aWaitingTimeout);

	public String getCheckInterval();

	public void setCheckInterval(String aCheckInterval);

	public String getEnabled();

	public void setEnabled(String aBool);

	@Override
	public IActionConfig clone();
}
