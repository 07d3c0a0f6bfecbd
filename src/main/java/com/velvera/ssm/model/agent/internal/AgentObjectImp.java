/*
 * Holds one agent's settings and the objects attached to it: acceptors, allowed IP addresses and
 * plugins, each kept in a map by its key, plus a free-form data map. The string fields for allow
 * IPs, acceptor and keystores hold raw text kept apart from those maps. For example, getAllowIp()
 * returns the string field, while getAllowIp(String) looks in the map. setDefaultValue creates the
 * three maps and fills in the version and thread pool size when the config lacks them, so adds and
 * lookups depend on it having run. unload unloads every plugin and then empties the maps.
 */
package com.velvera.ssm.model.agent.internal;

import com.velvera.ssm.config.agent.IAgentConfig;
import com.velvera.ssm.config.agent.internal.AgentConfigImp;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.internal.RootObjectImp;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgentObjectImp extends RootObjectImp implements IAgentObject
{
    private static final long serialVersionUID = 1L;

    // Model objects
    private Map<String, IAcceptorObject> acceptors;
    private Map<String, InetAddress> allowedIps;
    private Map<String, IPluginObject> plugins;

    // Model fields
    private String mAllowIps;
    private String mAcceptor;
    private String mAgentKeystore;
    private String mTrustKeystore;
    private String mDescription;
    private String mAgentName;
    private String mPluginPath;
    private String mVersion;
    private Integer mThreadpoolSize;

    /**
     * Created at declaration, unlike the three maps, and left untouched by unload.
     */
    private Map<String, Object> mData = new HashMap<String, Object>();

    public AgentObjectImp(IAgentConfig aConfig)
    {
        super(aConfig, null);
    }

    public AgentObjectImp()
    {
        super(new AgentConfigImp(), null);
    }

    public AgentObjectImp(IAgentConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    @Override
    protected void setDefaultValue()
    {
        // Each call replaces the maps with empty ones and drops anything added before.
        acceptors = new HashMap<String, IAcceptorObject>();
        allowedIps = new HashMap<String, InetAddress>();
        plugins = new HashMap<String, IPluginObject>();

        // Checks the config, not this object, so a version already set here is still replaced by
        // "NA" when the config has none.
        if (null == getConfig().getVersion())
        {
            setVersion("NA");
        }

        // Same rule for the pool size: a config without one gives 50.
        if (null == getConfig().getThreadpoolSize())
        {
            setThreadpoolSize(50);
        }
    }

    @Override
    public String getKey()
    {
        return getAgentName();
    }

    @Override
    public IAgentObject shallowCopy()
    {
        // The copy receives the same acceptor objects, not copies, while plugins, allowed IPs and
        // data entries are not carried over.
        IAgentObject cloneObject = new AgentObjectImp(getConfig().clone());
        for (IAcceptorObject acceptor : getAcceptors())
        {
            cloneObject.addAcceptor(acceptor);
        }
        cloneObject.setContext(getContext());
        return cloneObject;
    }

    @Override
    public IAgentConfig getConfig()
    {
        return (IAgentConfig) super.getConfig();
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public void setDescription(String aDescription)
    {
        mDescription = aDescription;
    }

    @Override
    public String getTypeName()
    {
        return IAgentObject.class.getName();
    }

    @Override
    public void addAcceptor(IAcceptorObject aAcceptor)
    {
        // Keyed by the acceptor's own key, which is its name, so adding a second acceptor with the
        // same name replaces the first.
        acceptors.put(aAcceptor.getKey(), aAcceptor);
    }

    @Override
    public List<IAcceptorObject> getAcceptors()
    {
        // Returns a new list on each call, so changing it leaves the map alone; the order follows
        // the HashMap and is not fixed.
        return new ArrayList<IAcceptorObject>(acceptors.values());
    }

    @Override
    public IAcceptorObject getAcceptor(String aKey)
    {
        return acceptors.get(aKey);
    }

    @Override
    public String getAgentName()
    {
        return mAgentName;
    }

    @Override
    public String getPluginPath()
    {
        return mPluginPath;
    }

    @Override
    public void setAgentName(String aAgentName)
    {
        mAgentName = aAgentName;
    }

    @Override
    public void setPluginPath(String aPluginPath)
    {
        mPluginPath = aPluginPath;
    }

    @Override
    public void addAllowIp(InetAddress aAllowIp)
    {
        // Keyed by the address's textual form from getHostAddress, which is the exact string
        // getAllowIp(String) must be given; a second address with the same text replaces the
        // first.
        allowedIps.put(aAllowIp.getHostAddress(), aAllowIp);
    }

    @Override
    public InetAddress getAllowIp(String aIp)
    {
        return allowedIps.get(aIp);
    }

    @Override
    public List<InetAddress> getAllowIps()
    {
        return new ArrayList<InetAddress>(allowedIps.values());
    }

    @Override
    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public void setVersion(String aVersion)
    {
        mVersion = aVersion;
    }

    @Override
    public void addPlugin(IPluginObject aPlugin)
    {
        plugins.put(aPlugin.getKey(), aPlugin);
    }

    @Override
    public IPluginObject getPlugin(String aKey)
    {
        return plugins.get(aKey);
    }

    @Override
    public List<IPluginObject> getPlugins()
    {
        return new ArrayList<IPluginObject>(plugins.values());
    }

    @Override
    public boolean hasPlugin(String aKey)
    {
        return plugins.containsKey(aKey);
    }

    @Override
    public void unload()
    {
        // Plugins are unloaded before the map is cleared, because once it is cleared they can no
        // longer be reached from here.
        for (IPluginObject plugin : plugins.values())
        {
            plugin.unload();
        }

        // The string fields and the data map are not reset, so only the attached objects are
        // released.
        allowedIps.clear();
        acceptors.clear();
        plugins.clear();
    }

    @Override
    public Integer getThreadpoolSize()
    {
        return mThreadpoolSize;
    }

    @Override
    public void setThreadpoolSize(Integer aPoolSize)
    {
        mThreadpoolSize = aPoolSize;
    }

    @Override
    public void updateConfigStrings()
    {
    }

    @Override
    public String getAllowIp()
    {
        return mAllowIps;
    }

    @Override
    public void setAllowIp(String aAllowIps)
    {
        mAllowIps = aAllowIps;
    }

    @Override
    public String getAcceptor()
    {
        return mAcceptor;
    }

    @Override
    public void setAcceptor(String aAcceptor)
    {
        mAcceptor = aAcceptor;
    }

    @Override
    public String getAgentKeystore()
    {
        return mAgentKeystore;
    }

    @Override
    public void setAgentKeystore(String aAgentKeystore)
    {
        mAgentKeystore = aAgentKeystore;
    }

    @Override
    public String getTrustKeystore()
    {
        return mTrustKeystore;
    }

    @Override
    public void setTrustKeystore(String aTrustKeystore)
    {
        mTrustKeystore = aTrustKeystore;
    }

    @Override
    public Object getData(String aKey)
    {
        return mData.get(aKey);
    }

    @Override
    public void setData(String aKey, Object aData)
    {
        mData.put(aKey, aData);
    }

}
