/*
 * Every operation except exit reports its result as an IPluginState.
 */
package com.velvera.ssm.model.agent;

import com.velvera.ssm.plugin.IPluginState;

/**
 * Administration of the running agent: reload, unload, restart and exit.
 */
public interface IAgentAdminProvider {

    public IPluginState reloadPlugin(String aAgentCfgFileName);

    public IPluginState loadPlugin(String aPluginName);

    public IPluginState unloadPlugin();

    /**
     * Unlike the no-argument form, this one names the plugin to unload by its key.
     */
    public IPluginState unloadPlugin(String aPluginKey);

    public IPluginState restart(int aWaitSecs);

    public void exit();
}
