/*
 * The running agent as a model object: its identity, plugin path, thread pool size, acceptors,
 * allowed addresses, key stores and plugins, plus a string-keyed data store reached through
 * getData and setData.
 */
package com.velvera.ssm.model.agent;

import com.velvera.ssm.config.agent.IAgentConfig;
import com.velvera.ssm.model.IRootObject;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.net.InetAddress;
import java.util.List;

/**
 * The agent: its acceptors, allowed addresses and plugins.
 */
public interface IAgentObject extends IRootObject {

    public IAgentObject shallowCopy();
    public IAgentConfig getConfig();
    public String getDescription();
    public void setDescription(String aDescription);
    public void addAcceptor(IAcceptorObject aAcceptor);
    public List<IAcceptorObject> getAcceptors();
    public IAcceptorObject getAcceptor(String aKey);
    public String getAgentName();
    public String getPluginPath();
    public void setAgentName(String aAgentName);
    public void setPluginPath(String aPluginPath);
    /**
     * Allowed addresses come in two forms: resolved InetAddress values through addAllowIp and
     * getAllowIps, and a single string through getAllowIp() and setAllowIp(String).
     */
    public void addAllowIp(InetAddress aAllowIp);
    public InetAddress getAllowIp(String aIp);
    public List<InetAddress> getAllowIps();
    public String getVersion();
    public void setVersion(String aVersion);
    public void addPlugin(IPluginObject aPlugin);
    public IPluginObject getPlugin(String aKey);
    public List<IPluginObject> getPlugins();
    public boolean hasPlugin(String aKey);
    public void unload();
    public Integer getThreadpoolSize();
    /**
     * A boxed Integer, so the size can be null.
     */
    public void setThreadpoolSize(Integer aPoolSize);
    public String getAllowIp();
    public void setAllowIp(String aAllowIps);
    /**
     * The acceptor and the key stores also have string forms, alongside the typed acceptor list.
     */
    public String getAcceptor();
    public void setAcceptor(String aAcceptor);
    public String getAgentKeystore();
    public void setAgentKeystore(String aAgentKeystore);
    public String getTrustKeystore();
    public void setTrustKeystore(String aTrustKeystore);
    public Object getData(String aKey);
    public void setData(String aKey, Object aData);
}
