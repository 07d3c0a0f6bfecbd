/*
 * Holds the agent published by a reload in one shared instance and creates plugin execution
 * contexts bound to it; until setAgent is called the agent is null, so earlier contexts carry
 * null.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;

public class AgentPlatform {

    private static AgentPlatform mPlatform = new AgentPlatform();

    private IAgentObject mAgent = null;

    public static AgentPlatform getDefaultInstance() {
        return mPlatform;
    }

    public IPluginExecutionContext newPluginExecutionContext() {
        return new PluginExecutionContextImp(mAgent);
    }

    public void setAgent(IAgentObject aAgent) {
        this.mAgent = aAgent;
    }

    public IAgentObject getAgent() {
        return this.mAgent;
    }
}
