/*
 * Model object for one action of a plugin. It is built from an action config through
 * RootObjectImp, which fills unset limits with defaults and then copies config values in. Its key
 * is the action name, so the owning plugin's action map and the use maps index it by that name. It
 * also holds a reference to its plugin and a list of argument strings, which shallowCopy carries
 * over and unload clears.
 */
package com.velvera.ssm.model.plugin.internal;

import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.config.plugin.internal.ActionConfigImp;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.internal.RootObjectImp;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.ArrayList;
import java.util.List;

public class ActionObjectImp extends RootObjectImp implements IActionObject
{
    private static final long serialVersionUID = 1L;

    private String mPluginName;
    private IPluginObject mPlugin = null;
    /**
     * This initializer and mPlugin's run after the superclass constructor returns, so both start
     * empty whatever happened while the config was applied. shallowCopy adds the args afterwards.
     */
    private List<String> mArgList = new ArrayList<String>();
    private String mDescription;
    private String mActionName;
    /**
     * These fields have no initializer, so values set by setDefaultValue or from the config during
     * the superclass constructor survive.
     */
    private Integer mMaxInstance;
    private Integer mMaxWaitingLength;
    private Integer mWaitingTimeout;
    private Integer mCheckInterval;
    private Boolean mEnabled;

    //------------------------------------------------------------------------------------------------------------------
    //
    // ActionObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------

    public ActionObjectImp(IActionConfig aConfig)
    {
        // No context is passed, so getMarcoMap receives null during construction.
        super(aConfig, null);
    }

    public ActionObjectImp()
    {
        // Builds from a fresh ActionConfigImp so that setDefaultValue has a config to read.
        super(new ActionConfigImp(), null);
    }

    public ActionObjectImp(IActionConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    // ----------------------------------------------------------------------------------------------------------------
    //
    // ActionObjectImp ...
    //
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected void setDefaultValue()
    {
        // Each default applies only when the config leaves the field null: -1 for max instance,
        // max waiting length and check interval, 180 for waiting timeout, and true for enabled.
        if( null == getConfig().getMaxInstance() )
        {
            setMaxInstance( -1 );
        }
        
        if( null == getConfig().getMaxWaitingLength() )
        {
            setMaxWaitingLength( -1 );
        }

        if( null == getConfig().getWaitingTimeout() )
        {
            setWaitingTimeout( 180 );
        }
        
        if( null == getConfig().getCheckInterval() )
        {
            setCheckInterval( -1 );
        }
        
        if( null == getConfig().getEnabled() )
        {
            setEnabled( true );
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // IActionObject ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getKey()
    {
        // The key is the action name, so addUse, removeUse and PluginObjectImp.addAction index
        // actions by it. It is null until setActionName or the config sets it.
        return getActionName();
    }

    @Override
    public IActionConfig getConfig()
    {
        // The cast holds because every constructor passes an IActionConfig.
        return (IActionConfig) super.getConfig();
    }

    @Override
    public String getDescription()
    {
        return mDescription;
    }

    @Override
    public void setDescription(String aDescription)
    {
        this.mDescription = aDescription;
    }

    @Override
    public IActionObject shallowCopy()
    {
        // The cloned config drives the copy's fields through the constructor. Plugin and context
        // are shared references, and each arg string goes into the copy's own list, so a later
        // addArgs on either object leaves the other unchanged.
        IActionObject cloneObject = new ActionObjectImp(getConfig().clone());

        cloneObject.setPlugin( getPlugin() );

        for (String arg : mArgList)
        {
            cloneObject.addArgs( arg );
        }

        cloneObject.setContext( getContext() );

        return cloneObject;
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // RootObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getTypeName()
    {
        return IActionObject.class.getName();
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // ActionObject ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public IPluginObject getPlugin()
    {
        return this.mPlugin;
    }

    @Override
    public void setPlugin(IPluginObject aPlugin)
    {
        this.mPlugin = aPlugin;
    }

    @Override
    public String getActionName()
    {
        return mActionName;
    }

    @Override
    public List<String> getArgs()
    {
        // Returns the live list, not a copy.
        return mArgList;
    }

    @Override
    public Integer getMaxInstance()
    {
        return mMaxInstance;
    }

    @Override
    public void setActionName(String aActionName)
    {
        this.mActionName = aActionName;
    }

    @Override
    public void addArgs(String aArgs)
    {
        this.mArgList.add( aArgs );
    }

    @Override
    public void setMaxInstance(Integer aMaxInstance)
    {
        mMaxInstance = aMaxInstance;
    }

    @Override
    public void unload()
    {
        // Drops the plugin link and the arguments. Config-derived fields are kept.
        mPlugin = null;
        mArgList.clear();
    }

    @Override
    public Integer getMaxWaitingLength()
    {
        return mMaxWaitingLength;
    }

    @Override
    public Integer getWaitingTimeout()
    {
        return mWaitingTimeout;
    }

    @Override
    public void setMaxWaitingLength(Integer aMaxWaitingLength)
    {
        mMaxWaitingLength = aMaxWaitingLength;
    }

    @Override
    public void setWaitingTimeout(Integer aWaitingTimeout)
    {
        mWaitingTimeout = aWaitingTimeout;
    }

    @Override
    public Integer getCheckInterval()
    {
        return mCheckInterval;
    }

    @Override
    public void setCheckInterval(Integer aCheckInterval)
    {
        mCheckInterval = aCheckInterval;
    }

    @Override
    public Boolean getEnabled()
    {
        return mEnabled;
    }

    @Override
    public void setEnabled(Boolean aBool)
    {
        mEnabled = aBool;
    }

    @Override
    public void updateConfigStrings()
    {
    }

    @Override
    public String getPluginName()
    {
        return mPluginName;
    }

    @Override
    public void setPluginName(String aPluginName)
    {
        this.mPluginName = aPluginName;
    }

}
