/*
 * Holds the settings of one 'plugin' block of a plugin configuration file, each as the raw string
 * from the file, plus a class loader set at run time. The no-argument instance is the prototype
 * that PluginConfigDefinitionProvider registers under 'plugin', and newInstance() builds each
 * parsed entry from its definition and the full property-name set. Entries are keyed by plugin
 * name, and PluginConfigFactory's validation reports an error when the context holds no
 * IPluginConfig at all.
 */
package com.velvera.ssm.config.plugin.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.internal.RootConfigImp;
import com.velvera.ssm.config.plugin.IPluginConfig;
import com.velvera.ssm.exception.InternalErrorException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

/**
 * This object is corresponding to 'plugin' definition in a configure file like
 * 'plugin.cfg'.
 * 
 */
public class PluginConfigImp extends RootConfigImp implements IPluginConfig {

    private static final long serialVersionUID = 1L;
    /**
     * plugin_name is the only required property; the other six names in ALL_PROPERTIES are
     * optional.
     */
    private static final String[] REQUIRE_PROPERTIES = {"plugin_name"};
    /**
     * Seven property names for a plugin block; the class loader field has no entry among them.
     */
    private static final String[] ALL_PROPERTIES = {"plugin_name", "description", 
        "class_name", "require", "version", "active", "enabled"};
    // attributes
    private static final Set<String> ALL_PROPERTIES_SET
        = new HashSet<String>(Arrays.asList(ALL_PROPERTIES));

    private String mPluginName;
    private String mDescription;
    private String mClassName;
    private String mRequire;
    private String mVersion;
    /**
     * Marked transient, so Java serialization skips it; after deserialization it is null until
     * setClassLoader() is called again.
     */
    private transient ClassLoader mClassLoader;
    private String mActive;
    private String mEnabled;

    
    /**
     * Constructor.
     */
    public PluginConfigImp() {
    }

    /**
     * Constructor.
     * @param aOjbDefinition
     */
    public PluginConfigImp(final String[] aOjbDefinition) {
        // Hands the raw definition and the accepted property-name set to RootConfigImp; nothing
        // else is set here.
        super(aOjbDefinition, ALL_PROPERTIES_SET);
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.internal.RootConfigImp#getKey()
     */
    @Override
    public String getKey() {
        // The key is the plugin name, so it is null until plugin_name has been set.
        return getPluginName();
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getPluginName()
     */
    @Override
    public String getPluginName() {
        return mPluginName;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getDescription()
     */
    @Override
    public String getDescription() {
        return mDescription;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getClassName()
     */
    @Override
    public String getClassName() {
        return mClassName;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setPluginName(java.lang.String)
     */
    @Override
    public void setPluginName(String aPlugin) {
        mPluginName = aPlugin;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setDescription(java.lang.String)
     */
    @Override
    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setClassName(java.lang.String)
     */
    @Override
    public void setClassName(String aClassName) {
        mClassName = aClassName;
    }

    /* (non-
     * Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setRequire(java.lang.String)
     */
    @Override
    public void setRequire(String aPluginName) {
        // The value is stored as one string exactly as given; no splitting and no lookup of other
        // plugins is done here.
        mRequire = aPluginName;
    }

    /* (non-
     * Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getRequire()
     */
    @Override
    public String getRequire() {
        return mRequire;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.internal.RootConfigImp#createValidationResult
     * ()
     */
    @Override
    protected ValidationResult createValidationResult() {
        // Validation results for this entry are labelled 'plugin'.
        return new ValidationResult("plugin");
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#clone()
     */
    @SuppressWarnings("unchecked")
    @Override
    public IPluginConfig clone() {
        IPluginConfig objectConfig = null;
        try {
            // cloneBean builds a fresh instance through the no-argument constructor and copies the
            // bean properties that have both a getter and a setter; the data map and the
            // properties-in-source are then copied explicitly.
            objectConfig = (IPluginConfig) BeanUtils.cloneBean(this);
            objectConfig.getDataMap().putAll(getDataMap());
            objectConfig.setPropertiesInSource(getPropertiesInSource());
        } catch (Exception e) {
            // Any failure while copying is rethrown as InternalErrorException with the original
            // cause attached.
            throw new InternalErrorException(e,
                    "Error when cloning an instance of IPluginConfig.");
        }

        return objectConfig;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getType()
     */
    @Override
    public Class<? extends IRootConfig> getType() {
        // Reports the IPluginConfig interface as the config type, the same type that
        // PluginConfigFactory.onValidate counts with getConfigs.
        return IPluginConfig.class;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#newInstance(java.lang.String[])
     */
    @Override
    public IRootConfig newInstance(String[] aDefinition) {
        // Called on the prototype to build a separate entry from a parsed definition; the
        // prototype is not changed.
        return new PluginConfigImp(aDefinition);
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getVersion()
     */
    @Override
    public String getVersion() {
        return mVersion;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setVersion(java.lang.String)
     */
    @Override
    public void setVersion(String aVersion) {
        mVersion = aVersion;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getClassLoader()
     */
    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setClassLoader(java.lang.ClassLoader)
     */
    @Override
    public void setClassLoader(ClassLoader aClassLoader) {
        mClassLoader = aClassLoader;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getActive()
     */
    @Override
    public String getActive() {
        return mActive;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setActive(java.lang.String)
     */
    @Override
    public void setActive(String aBool) {
        mActive = aBool;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getAllProperties()
     */
    @Override
    public String[] getAllProperties() {
        // Returns the same static array on every call, not a copy.
        return ALL_PROPERTIES;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getRequireProperties()
     */
    @Override
    public String[] getRequireProperties() {
        return REQUIRE_PROPERTIES;
    }

    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getEnabled()
     */
    @Override
    public String getEnabled() {
        return mEnabled;    
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#setEnabled(java.lang.String)
     */
    @Override
    public void setEnabled(String aEnabled) {
        mEnabled = aEnabled;
    }

    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IPluginConfig#getObjectName()
     */
    @Override
    public String getObjectName() {
        // Matches the 'plugin' key under which PluginConfigDefinitionProvider registers this type.
        return "plugin";
    }
}
