/*
 * A plugin: its class name, class loader, version, required plugin, owning agent, actions, and
 * active and enabled flags. getCls and getClsInstance resolve the class name at run time, which is
 * why they declare reflective checked exceptions.
 */
package com.velvera.ssm.model.plugin;

import com.velvera.ssm.config.plugin.IPluginConfig;
import com.velvera.ssm.model.IRootObject;
import com.velvera.ssm.model.agent.IAgentObject;

import java.util.List;

/**
 * A plugin: its class and its actions.
 */
public interface IPluginObject extends IRootObject {

    public IPluginObject shallowCopy();
    public ClassLoader getClassLoader();
    public void setClassLoader(ClassLoader aClassLoader);
    public IPluginConfig getConfig();
    public String getDescription();
    public void setDescription(String aDescription);
    public String getPluginName();
    public Class<IPlugin> getCls() throws ClassNotFoundException;
    public void setPluginName(String aPluginName);
    public String getClassName();
    public void setClassName(String aClassName);
    /**
     * Declares the exceptions of reflective creation: class lookup, instantiation and access.
     */
    public Object getClsInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException;
    /**
     * Another plugin that this one depends on, set through setRequire.
     */
    public IPluginObject getRequire();
    public void setRequire(IPluginObject aPlugin);
    public String getVersion();
    public void setVersion(String aVersion);
    public void addAction(IActionObject aAction);
    public IActionObject getAction(String aKey);
    /**
     * Tests for a key without fetching the action.
     */
    public boolean hasAction(String aKey);
    public List<IActionObject> getActions();
    public IAgentObject getAgent();
    public void setAgent(IAgentObject aAgnet);
    public void unload();
    public boolean getActive();
    public void setActive(Boolean aActive);
    public boolean getEnabled();
    public void setEnabled(Boolean aEnabled);
}
