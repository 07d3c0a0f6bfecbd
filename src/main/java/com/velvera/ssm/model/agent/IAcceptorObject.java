/*
 * One listening endpoint of the agent: a name, address and port, an SSL switch, and the two key
 * stores that SSL uses.
 */
package com.velvera.ssm.model.agent;

import com.velvera.ssm.config.agent.IAcceptorConfig;
import com.velvera.ssm.model.IRootObject;

import java.net.InetAddress;

/**
 * A listening address of the agent.
 */
public interface IAcceptorObject extends IRootObject {

    /**
     * Narrows IRootObject.getConfig to the acceptor's own config type.
     */
    public IAcceptorConfig getConfig();
    public IAcceptorObject shallowCopy();
    public String getDescription();
    public void setDescription(String aDescription);
    public String getAcceptorName();
    public InetAddress getAddress();
    public IKeystoreObject getAgentKeystore();
    /**
     * The port and the SSL flag are boxed, so they can hold null; isCheckAllowIp returns a
     * primitive.
     */
    public Integer getPort();
    public Boolean getSslEnabled();
    public IKeystoreObject getTrustKeystore();
    public void setAcceptorName(String aAcceptorName);
    public void setAddress(InetAddress aAddress);
    public void setAgentKeystore(IKeystoreObject aAgentKeystore);
    public void setPort(Integer aPort);
    public void setSslEnabled(Boolean aSSLEnabled);
    public void setTrustKeystore(IKeystoreObject aTrustKeystore);
    public boolean isCheckAllowIp();
}
