/*
 * Holds the settings of one 'action' block of a plugin configuration file, each kept as the raw
 * string read from the file. The no-argument instance is the prototype that
 * PluginConfigDefinitionProvider registers under 'action', and newInstance() builds each real
 * entry from a parsed definition plus the full property-name set, handed to RootConfigImp. An
 * entry is keyed by its action name, uses 'action' as its object name and validation label, and
 * can be copied with clone().
 */
package com.velvera.ssm.config.plugin.internal;

import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.ValidationResult;
import com.velvera.ssm.config.internal.RootConfigImp;
import com.velvera.ssm.config.plugin.IActionConfig;
import com.velvera.ssm.exception.InternalErrorException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

/**
 * This object is corresponding to 'action' definition in a configure file like
 * 'plugin.cfg'.
 * 
 */
public class ActionConfigImp extends RootConfigImp implements IActionConfig {

    private static final long serialVersionUID = 1L;
    /**
     * Only action_name and plugin_name are required, and both also appear in ALL_PROPERTIES, so
     * REQUIRE_PROPERTIES is a subset of it.
     */
    private static final String[] REQUIRE_PROPERTIES = {"action_name", "plugin_name"};
    /**
     * Nine property names, matching in count the nine string fields below.
     */
    private static final String[] ALL_PROPERTIES = {"action_name", "plugin_name", "description", "max_instance",
            "max_waiting_length", "waiting_timeout", "args","check_interval", "enabled"};
    /**
     * Set form of ALL_PROPERTIES, built once, for the constructor that takes a definition.
     */
    private static final Set<String> ALL_PROPERTIES_SET
        = new HashSet<String>(Arrays.asList(ALL_PROPERTIES));

    
    private String mActionName;
    private String mPluginName;
    private String mDescription;
    /**
     * Numeric-looking values such as max_instance and waiting_timeout stay strings; nothing in
     * this class parses or range-checks them.
     */
    private String maxInstance;
    private String maxWaitingLength;
    private String mWaitingTimeout;
    private String mCheckInterval;
    private String mArgs;
    private String mEnabled;

    
    /**
     * Constructor.
     */
    public ActionConfigImp() {
    }

    /**
     * Constructor.
     * @param aOjbDefinition
     */
    public ActionConfigImp(final String[] aOjbDefinition) {
        // Hands the raw definition and the accepted property-name set to RootConfigImp; this
        // constructor sets nothing else itself.
        super(aOjbDefinition, ALL_PROPERTIES_SET);
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.internal.RootConfigImp#getKey()
     */
    @Override
    public String getKey() {
        // The key is the action name, so it is null until action_name has been set.
        return getActionName();
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getPluginName()
     */
    @Override
    public String getPluginName() {
        return mPluginName;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getDescription()
     */
    @Override
    public String getDescription() {
        return mDescription;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getActionName()
     */
    @Override
    public String getActionName() {
        return mActionName;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setPluginName(java.lang.String)
     */
    @Override
    public void setPluginName(String aPlugin) {
        mPluginName = aPlugin;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setDescription(java.lang.String)
     */
    @Override
    public void setDescription(String aDescription) {
        mDescription = aDescription;
    }

    /* (non-            
     * Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setActionName(java.lang.String)
     */
    @Override
    public void setActionName(String aActionName) {
        mActionName = aActionName;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.velvera.ssm.config.internal.RootConfigImp#createValidationResult
     * ()
     */
    @Override
    protected ValidationResult createValidationResult() {
        // Validation results for this entry are labelled 'action'.
        return new ValidationResult("action");
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#clone()
     */
    @SuppressWarnings("unchecked")
    @Override
    public IActionConfig clone() {
        IActionConfig objectConfig = null;
        try {
            // BeanUtils.cloneBean creates a new instance through the no-argument constructor and
            // copies the bean properties that have both a getter and a setter.
            objectConfig = (IActionConfig) BeanUtils.cloneBean(this);
            // The data map entries and the properties-in-source are copied onto the clone
            // explicitly after the bean copy.
            objectConfig.getDataMap().putAll(getDataMap());
            objectConfig.setPropertiesInSource(getPropertiesInSource());
        } catch (Exception e) {
            // Any failure during the copy, including a reflection error from BeanUtils, is
            // rethrown as InternalErrorException with the cause attached.
            throw new InternalErrorException(e,
                    "Error when cloning an instance of IActionConfig ");
        }
        
        return objectConfig;
    }


    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getType()
     */
    @Override
    public Class<? extends IRootConfig> getType() {
        // Reports the IActionConfig interface, not this implementing class, as the config type.
        return IActionConfig.class;
    }


    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#newInstance(java.lang.String[])
     */
    @Override
    public IRootConfig newInstance(String[] aDefinition) {
        // Called on a prototype to build a separate entry from a parsed definition; the prototype
        // itself is left unchanged.
        return new ActionConfigImp(aDefinition);
    }


    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getArgs()
     */
    @Override
    public String getArgs() {
        return mArgs;
    }


    /**
     * @return the maxInstance
     */
    @Override
    public String getMaxInstance() {
        return maxInstance;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setArgs(java.lang.String)
     */
    @Override
    public void setArgs(String aArgs) {
        mArgs = aArgs;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setMaxInstance(java.lang.String)
     */
    @Override
    public void setMaxInstance(String aMaxInstance) {
        maxInstance = aMaxInstance;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getMaxWaitingLength()
     */
    @Override
    public String getMaxWaitingLength() {
        return maxWaitingLength;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setMaxWaitingLength(java.lang.String)
     */
    @Override
    public void setMaxWaitingLength(String aMaxWaitingLength) {
        maxWaitingLength = aMaxWaitingLength;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getWaitingTimeout()
     */
    @Override
    public String getWaitingTimeout() {
        return mWaitingTimeout;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setWaitingTimeout(java.lang.String)
     */
    @Override
    public void setWaitingTimeout(String aWaitingTimeout) {
        mWaitingTimeout = aWaitingTimeout;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getCheckInterval()
     */
    @Override
    public String getCheckInterval() {
        return mCheckInterval;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setCheckInterval(java.lang.String)
     */
    @Override
    public void setCheckInterval(String aCheckInterval) {
        mCheckInterval = aCheckInterval;
    }
    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getEnabled()
     */
    @Override
    public String getEnabled() {
        return mEnabled;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#setEnabled(java.lang.String)
     */
    @Override
    public void setEnabled(String aBool) {
        // The value is stored as the given string; no boolean conversion happens here.
        mEnabled = aBool;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getAllProperties()
     */
    @Override
    public String[] getAllProperties() {
        // The same static array is returned on every call, not a copy.
        return ALL_PROPERTIES;
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getRequireProperties()
     */
    @Override
    public String[] getRequireProperties() {
        return REQUIRE_PROPERTIES;
    }

    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.config.plugin.IActionConfig#getObjectName()
     */
    @Override
    public String getObjectName() {
        // Matches the 'action' key under which PluginConfigDefinitionProvider registers this type.
        return "action";
    }
}
