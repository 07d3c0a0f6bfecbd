/*
 * Supplies the prototype config object for an object type name found in a plugin configuration
 * file: 'plugin' maps to a PluginConfigImp and 'action' to an ActionConfigImp. Both prototypes are
 * created once in a static block and shared by every provider instance, and getPrototype returns
 * null for any other type name.
 */
package com.velvera.ssm.config.plugin;

import com.velvera.ssm.config.IConfigDefinitionProvider;
import com.velvera.ssm.config.IRootConfig;
import com.velvera.ssm.config.plugin.internal.ActionConfigImp;
import com.velvera.ssm.config.plugin.internal.PluginConfigImp;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the prototypes for the specified object type of 'plugin'
 * configure file.
 * 
 */
public class PluginConfigDefinitionProvider implements
        IConfigDefinitionProvider {

    private static final long serialVersionUID = 1L;
    private static final Map<String, IRootConfig> CONFIG_MAP = new HashMap<String, IRootConfig>();

    static {
        CONFIG_MAP.put("plugin", new PluginConfigImp());
        CONFIG_MAP.put("action", new ActionConfigImp());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.velvera.ssm.config.IConfigDefinitionProvider#getPrototype(java
     * .lang.String)
     */
    @Override
    public final IRootConfig getPrototype(String aObjectType) {
        return CONFIG_MAP.get(aObjectType);
    }
}
