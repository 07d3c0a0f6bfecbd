/*
 * Gives typed access to a shared IModelContext for agents, acceptors, keystores, plugins and
 * actions. Every add method hands the object to the context's single addObject. Every getter
 * passes the matching interface class so the context can select by type, with a string key for
 * single lookups. The adapter keeps no state beyond the context reference, so anything added here
 * is visible to all other code using the same context.
 */
package com.velvera.ssm.model;

import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.agent.IKeystoreObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.List;

public class AgentModelContextAdapter
{
    private IModelContext mContext = null;

    /**
     * The context is not checked, so a null context makes every later call throw
     * NullPointerException.
     */
    public AgentModelContextAdapter(IModelContext aContext)
    {
        mContext = aContext;
    }

    public void addAgent(IAgentObject aObj)
    {
        mContext.addObject(aObj);
    }

    public IAgentObject getAgent(String aKey)
    {
        return mContext.getObject(IAgentObject.class, aKey);
    }

    public List<IAgentObject> getAgents()
    {
        return mContext.getObjects(IAgentObject.class);
    }

    public void addAcceptor(IAcceptorObject aObj)
    {
        mContext.addObject(aObj);
    }

    public IAcceptorObject getAcceptor(String aKey)
    {
        return mContext.getObject(IAcceptorObject.class, aKey);
    }

    public List<IAcceptorObject> getAcceptors()
    {
        return mContext.getObjects(IAcceptorObject.class);
    }

    public void addKeystore(IKeystoreObject aObj)
    {
        mContext.addObject(aObj);
    }

    public IKeystoreObject getKeystore(String aKey)
    {
        return mContext.getObject(IKeystoreObject.class, aKey);
    }

    public List<IKeystoreObject> getKeystores()
    {
        return mContext.getObjects(IKeystoreObject.class);
    }

    /**
     * Unlike the typed getters, this returns every object in the context regardless of kind.
     */
    public List<IRootObject> getAll()
    {
        return mContext.getAllObjects();
    }

    public void addPlugin(IPluginObject aObj)
    {
        mContext.addObject(aObj);
    }

    public void addAction(IActionObject aObj)
    {
        mContext.addObject(aObj);
    }

    public IPluginObject getPlugin(String aKey)
    {
        return mContext.getObject(IPluginObject.class, aKey);
    }

    public List<IPluginObject> getPlugins()
    {
        return mContext.getObjects(IPluginObject.class);
    }

    public IActionObject getAction(String aKey)
    {
        return mContext.getObject(IActionObject.class, aKey);
    }

    public List<IActionObject> getActions()
    {
        return mContext.getObjects(IActionObject.class);
    }
}
