/*
 * An action ties a plugin, held both by reference and by name, to an argument list. It also
 * carries limits on parallel instances, waiting queue length, waiting timeout and check interval,
 * plus an enabled flag.
 */
package com.velvera.ssm.model.plugin;

import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.model.IRootObject;

import java.util.List;

/**
 * An action: a named way to run a plugin with arguments.
 */
public interface IActionObject extends IRootObject {

    public IActionConfig getConfig();
    public String getDescription();
    public void setDescription(String aDescription);
    public IActionObject shallowCopy();
    public IPluginObject getPlugin();
    public void setPlugin(IPluginObject aPlugin);
    public String getActionName();
    public List<String> getArgs();
    /**
     * The limits are boxed Integers, so each one can be null.
     */
    public Integer getMaxInstance();
    public void setActionName(String aActionName);
    /**
     * Adds one argument per call; getArgs returns them all as a list.
     */
    public void addArgs(String aArgs);
    public void setMaxInstance(Integer aMaxInstance);
    public void unload();
    public Integer getMaxWaitingLength();
    public Integer getWaitingTimeout();
    public void setMaxWaitingLength(Integer aMaxWaitingLength);
    public void setWaitingTimeout(Integer aWaitingTimeout);
    public Integer getCheckInterval();
    public void setCheckInterval(Integer aCheckInterval);
    public Boolean getEnabled();
    public void setEnabled(Boolean aBool);
    public String getPluginName();
    public void setPluginName(String aPluginName);
}
