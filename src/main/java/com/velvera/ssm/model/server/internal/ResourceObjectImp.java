/*
 * The model object for a resource line. It keeps no fields of its own: the key and value are read
 * from its config on every call.
 */
package com.velvera.ssm.model.server.internal;

import com.velvera.ssm.config.server.IResourceConfig;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.internal.RootObjectImp;
import com.velvera.ssm.model.server.IResourceObject;

public class ResourceObjectImp extends RootObjectImp implements IResourceObject
{
    private static final long serialVersionUID = 1L;

    public ResourceObjectImp(IResourceConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    /**
     * Empty because a resource has no values of its own to default.
     */
    @Override
    protected void setDefaultValue()
    {
    }

    @Override
    public IResourceConfig getConfig()
    {
        return (IResourceConfig) super.getConfig();
    }

    @Override
    public String getResourceKey()
    {
        return getConfig().getResourceKey();
    }

    @Override
    public String getResourceValue()
    {
        return getConfig().getResourceValue();
    }

    @Override
    public String getTypeName()
    {
        // Returns the interface name, so RootModuleUtils gives keys such as
        // "com.velvera.ssm.model.server.IResourceObject.k" for both IResourceObject.class and an
        // instance of this class.
        return IResourceObject.class.getName();
    }

    /**
     * Empty because no value lives outside the config, so there is nothing to write back.
     */
    @Override
    public void updateConfigStrings()
    {
    }
}
