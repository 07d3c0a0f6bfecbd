/*
 * Model object for one plugin, keyed by its plugin name. Its class loader lives on the config
 * rather than in a field, and getCls and getClsInstance use it to load and instantiate the class
 * named by getClassName. It keeps its actions in a map keyed by action name, plus links to its
 * agent and required plugin. unload clears all of these together with the class loader.
 */
package com.velvera.ssm.model.plugin.internal;

import com.velvera.ssm.config.plugin.IPluginConfig;
import com.velvera.ssm.config.plugin.internal.PluginConfigImp;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.internal.RootObjectImp;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PluginObjectImp extends RootObjectImp implements IPluginObject
{
    private static final long serialVersionUID = 1L;
    private String mPluginName;
    private String mClassName;
    private IAgentObject mAgent;
    private IPluginObject mRequire;
    private String mVersion;
    /**
     * No initializer, so the map created by setDefaultValue during the superclass constructor is
     * kept.
     */
    private Map<String, IActionObject> mActions;
    private String mDescription;
    private boolean mActive;
    private boolean mEnabled;
    
    //------------------------------------------------------------------------------------------------------------------
    //
    // PluginObjectImp ...
    //
    //------------------------------------------------------------------------------------------------------------------
   
    public PluginObjectImp(IPluginConfig aConfig)
    {
        super(aConfig, null);
    }

    public PluginObjectImp()
    {
        super(new PluginConfigImp(), null);
    }

    public PluginObjectImp(IPluginConfig aConfig, IModelContext aContext)
    {
        super(aConfig, aContext);
    }

    @Override
    protected void setDefaultValue()
    {
        // Runs inside the superclass constructor, before config values are copied in. The agent,
        // require link and action map are reset here. Version, active and enabled get "NA", false
        // and true only when the config leaves them null.
        this.mAgent = null;
        this.mRequire = null;
        this.mActions = new HashMap<String, IActionObject>();
        
        if ( null == getConfig().getVersion() )
        {
            setVersion( "NA" );
        }
        
        if ( null == getConfig().getActive() )
        {
            setActive( false ); //This object default is false.
        }
        
        if ( null == getConfig().getEnabled() )
        {
            setEnabled( true ); //This object default is true;
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //
    // INodeObject ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getKey()
    {
        return getPluginName();
    }

    @Override
    public IPluginObject shallowCopy()
    {
        // The class loader is set explicitly on the clone's config. Actions, agent and require
        // link are not copied by this method.
        IPluginObject cloneObject = new PluginObjectImp(getConfig().clone());

        cloneObject.setClassLoader( this.getClassLoader() );
        
        cloneObject.setContext( getContext() );

        return cloneObject;
    }

    /**
     * @brief To get the user defined class loader object.
     */
    @Override
    public ClassLoader getClassLoader()
    {
        // Read from the config, so it is null after unload until setClassLoader is called again.
        return getConfig().getClassLoader();
    }
    
    /**
     * @brief To set the a user define class loader for plugin loading.
     */
    @Override
    public void setClassLoader(ClassLoader aClassLoader)
    {
        getConfig().setClassLoader( aClassLoader );
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    //
    // PluginObject [IPluginObject] ...
    //
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public IPluginConfig getConfig()
    {
        return (IPluginConfig) super.getConfig();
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

    // ----------------------------------------------------------------------------------------------------------------
    //
    // RootObject ...
    //
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public String getTypeName()
    {
        return IPluginObject.class.getName();
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // Plugin [IPluginObject] ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public String getPluginName()
    {
        return mPluginName;
    }
    
    @Override
    public Class<IPlugin> getCls() throws ClassNotFoundException
    {
        // With no class loader there is nothing to load from, so this returns null instead of
        // throwing.
        if ( null == getClassLoader() ) return null;
        
        // ClassNotFoundException propagates when the loader cannot find the class named by
        // getClassName.
        return (Class<IPlugin>) getClassLoader().loadClass( getClassName() );
    }

    @Override
    public void setPluginName(String aPluginName)
    {
        this.mPluginName = aPluginName;
    }

    @Override
    public String getClassName()
    {
        return mClassName;
    }

    @Override
    public void setClassName(String aClassName)
    {
        this.mClassName = aClassName;
    }
    
    @Override
    public Object getClsInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        final Class<IPlugin> cls = getCls();
        
        // Turns a missing class loader into a NullPointerException carrying this message rather
        // than a null return.
        Objects.requireNonNull( cls, "ClassLoader should not be null." );
        
        // Class.newInstance invokes the class's no-argument constructor.
        return cls.newInstance();
    }

    @Override
    public IPluginObject getRequire()
    {
        return mRequire;
    }

    @Override
    public void setRequire(IPluginObject aPlugin)
    {
        this.mRequire = aPlugin;
    }

    @Override
    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public void setVersion(String aVersion)
    {
        this.mVersion = aVersion;
    }

    @Override
    public void addAction(IActionObject aAction)
    {
        // Keyed by the action's getKey, its action name, so adding another action with the same
        // name replaces the earlier one.
        mActions.put( aAction.getKey(), aAction );
    }

    @Override
    public IActionObject getAction(String aKey)
    {
        return mActions.get( aKey );
    }

    @Override
    public boolean hasAction(String aKey)
    {
        return mActions.containsKey( aKey );
    }

    @Override
    public List<IActionObject> getActions()
    {
        // Returns a copy of the values, in HashMap iteration order.
        return new ArrayList<IActionObject>( mActions.values() );
    }

    // ----------------------------------------------------------------------------------------------------------------
    //
    // PluginObject ...
    //
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public IAgentObject getAgent()
    {
        return mAgent;
    }

    @Override
    public void setAgent(IAgentObject aAgnet)
    {
        this.mAgent = aAgnet;
    }

    @Override
    public void unload()
    {
        // Clearing the loader makes getCls return null and getClsInstance throw until a new loader
        // is set.
        getConfig().setClassLoader( null );
        setAgent( null );
        setRequire( null );
        mActions.clear();
    }

    @Override
    public boolean getActive()
    {
        return mActive;
    }

    @Override
    public void setActive(Boolean aActive)
    {
        // The Boolean is unboxed into a primitive field, so passing null throws
        // NullPointerException. setEnabled behaves the same way.
        this.mActive = aActive;
    }

    @Override
    public boolean getEnabled()
    {
        return mEnabled;
    }

    @Override
    public void setEnabled(Boolean aEnabled)
    {
        this.mEnabled = aEnabled;
    }
    
    @Override
    public void updateConfigStrings()
    {
    }

}
