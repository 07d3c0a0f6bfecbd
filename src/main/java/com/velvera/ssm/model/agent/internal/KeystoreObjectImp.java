/*
 * Holds one keystore's name, file, password and description, keyed by its name so other objects
 * can refer to it by that string. Every field has a plain getter and setter, setDefaultValue sets
 * nothing, and the only behavior is building a copy. shallowCopy creates a new keystore on a
 * cloned config and carries over only the context reference.
 */
package com.velvera.ssm.model.agent.internal;

import com.velvera.ssm.config.agent.IKeystoreConfig;
import com.velvera.ssm.config.agent.internal.KeystoreConfigImp;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IKeystoreObject;
import com.velvera.ssm.model.internal.RootObjectImp;

public class KeystoreObjectImp extends RootObjectImp implements IKeystoreObject
{
    private static final long serialVersionUID = 1L;
    private String mDescription;
    private String mKeystoreFile;
    private String mKeystoreName;
    private String mKeystorePassword;

    public KeystoreObjectImp(IKeystoreConfig aConfig)
    {
        super(aConfig, null);
    }

    public KeystoreObjectImp()
    {
        // Starts from an empty new KeystoreConfigImp and no context.
        super(new KeystoreConfigImp(), null);
    }

    public KeystoreObjectImp(IKeystoreConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    @Override
    protected void setDefaultValue()
    {
    }
    
    @Override 
    public String getKey()
    {
        // Returns whatever name was last set, so a keystore with no name has a null key.
        return getKeystoreName();
    }

    @Override
    public IKeystoreConfig getConfig()
    {
        return (IKeystoreConfig) super.getConfig();
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public String getKeystoreFile()
    {
        return mKeystoreFile;
    }

    @Override
    public String getKeystoreName()
    {
        return mKeystoreName;
    }

    @Override
    public String getKeystorePassword()
    {
        return mKeystorePassword;
    }

    @Override
    public void setDescription(String aDescription)
    {
        mDescription = aDescription;
    }

    @Override
    public void setKeystoreFile(String aKeystoreFile)
    {
        mKeystoreFile = aKeystoreFile;
    }

    @Override
    public void setKeystoreName(String aKeystoreName)
    {
        mKeystoreName = aKeystoreName;
    }

    @Override
    public void setKeystorePassword(String aKeystorePassword)
    {
        mKeystorePassword = aKeystorePassword;
    }

    @Override
    public IKeystoreObject shallowCopy()
    {
        // Name, file, password and description are not set here, so the copy holds only the cloned
        // config and the same context.
        IKeystoreObject cloneObject = new KeystoreObjectImp(getConfig().clone());
        cloneObject.setContext(getContext());
        return cloneObject;
    }

    @Override
    public String getTypeName()
    {
        return IKeystoreObject.class.getName();
    }

    @Override
    public void updateConfigStrings()
    {
    }
}
