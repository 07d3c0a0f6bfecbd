/*
 * Contract a plugin class implements. Every method has a default, so an implementation overrides
 * only what it needs: execute returns a new state, getOptions an empty option set, getConfigArray
 * an empty list, and preload and dispose do nothing.
 */
package com.velvera.ssm.model.plugin;

import com.velvera.ssm.plugin.IPluginState;

import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;

public interface IPlugin
{   
	//------------------------------------------------------------------------------------------------------------------
    //
    // IPlugin ...
    //
    //------------------------------------------------------------------------------------------------------------------

    public default IPluginState     execute(IPluginExecutionContext aPEC)
    {
        return IPluginState.create();
    }
    
    public default Options          getOptions()
    {
        return new Options();
    }
    
    public default List<JSONArray>  getConfigArray(String aActionName)
    {
        // Collections.emptyList is immutable, so callers must copy it before adding.
        return Collections.emptyList();
    }

    public default void             preload(IPluginExecutionContext aPEC)
    {
    }
    
    public default void             dispose()
    {
        
    }

}
