/*
 * Holds the settings of one acceptor: name, address, port, SSL flag, description, and references
 * to the agent and trust keystore objects. Its key is the acceptor name, so a lookup by key finds
 * it only under whatever name was last set. isCheckAllowIp uses the SSL flag and the keystore
 * references to decide whether the allowed-IP list must be checked. shallowCopy builds a new
 * acceptor on a cloned config that shares the same keystore objects and context.
 */
package com.velvera.ssm.model.agent.internal;

import com.velvera.ssm.config.agent.IAcceptorConfig;
import com.velvera.ssm.config.agent.internal.AcceptorConfigImp;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IKeystoreObject;
import com.velvera.ssm.model.internal.RootObjectImp;

import java.net.InetAddress;

public class AcceptorObjectImp extends RootObjectImp implements IAcceptorObject
{
    private static final long serialVersionUID = 1L;

    // Model properties
    private IKeystoreObject mTrustKeystore;
    private IKeystoreObject mAgentKeystore;
    private InetAddress mAddress;
    private String mAcceptorName;
    private Boolean mSslEnabled;
    private Integer mPort;
    private String mDescription;
    
    /**
     * Passes no context; one can be attached later through setContext, as shallowCopy does.
     */
    public AcceptorObjectImp(IAcceptorConfig aConfig)
    {
        super(aConfig, null);
    }
    
    public AcceptorObjectImp()
    {
        // Starts from an empty new AcceptorConfigImp and no context.
        super(new AcceptorConfigImp(), null);
    }

    public AcceptorObjectImp(IAcceptorConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    @Override
    public IAcceptorConfig getConfig()
    {
        return (IAcceptorConfig) super.getConfig();
    }

    @Override
    protected void setDefaultValue()
    {

    }

    @Override
    public String getKey()
    {
        return getAcceptorName();
    }

    @Override
    public IAcceptorObject shallowCopy()
    {
        // Only the keystores and the context are set here, and the copy points at the very same
        // keystore objects rather than new ones.
        IAcceptorObject cloneObject = new AcceptorObjectImp(getConfig().clone());
        cloneObject.setAgentKeystore(getAgentKeystore());
        cloneObject.setTrustKeystore(getTrustKeystore());
        cloneObject.setContext(getContext());
        return cloneObject;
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
        return IAcceptorObject.class.getName();
    }

    @Override
    public String getAcceptorName()
    {
        return mAcceptorName;
    }

    @Override
    public InetAddress getAddress()
    {
        return mAddress;
    }

    @Override
    public IKeystoreObject getAgentKeystore()
    {
        return mAgentKeystore;
    }

    @Override
    public Integer getPort()
    {
        return mPort;
    }

    @Override
    public Boolean getSslEnabled()
    {
        return mSslEnabled;
    }

    @Override
    public IKeystoreObject getTrustKeystore()
    {
        return mTrustKeystore;
    }

    @Override
    public void setAcceptorName(String aAcceptorName)
    {
        mAcceptorName = aAcceptorName;
    }

    @Override
    public void setAddress(InetAddress aAddress)
    {
        mAddress = aAddress;
    }

    @Override
    public void setAgentKeystore(IKeystoreObject aAgentKeystore)
    {
        mAgentKeystore = aAgentKeystore;
    }

    @Override
    public void setPort(Integer aPort)
    {
        mPort = aPort;
    }

    @Override
    public void setSslEnabled(Boolean aSSLEnabled)
    {
        mSslEnabled = aSSLEnabled;
    }

    @Override
    public void setTrustKeystore(IKeystoreObject aTrustKeystore)
    {
        mTrustKeystore = aTrustKeystore;
    }

    @Override
    public boolean isCheckAllowIp()
    {
        // A null or false SSL flag skips the branch and returns true.
        if (getSslEnabled()!= null && getSslEnabled())
        {
            // Only SSL on with both a trust keystore and an agent keystore turns the check off;
            // SSL on with just an agent keystore, or with neither keystore, still returns true.
            if (null != getTrustKeystore() &&
                null != getAgentKeystore())
            {
                return false;
            }
            else if ( null == getTrustKeystore() &&
                      null != getAgentKeystore())
            {
                return true;
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    @Override
    public void updateConfigStrings()
    {
        // do nothing
    }

}
