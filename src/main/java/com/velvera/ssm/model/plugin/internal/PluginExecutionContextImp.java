/*
 * Context handed to plugin code when it runs, wrapping a parsed command line or an agent. Plugin
 * and action lookups go through the agent's plugins and return null or empty results when no agent
 * is set. A string-keyed map lets callers pass data between steps through setData and getData.
 */
package com.velvera.ssm.model.plugin.internal;

import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.cli.CommandLine;

public class PluginExecutionContextImp implements IPluginExecutionContext
{
    private CommandLine mCL = null;
    private IAgentObject mAgent = null;
    /**
     * Being a HashMap, getData returns null both for a missing key and for a key stored with null.
     */
    private Map<String,Object> mData = new HashMap<String, Object>();

    //------------------------------------------------------------------------------------------------------------------
    //
    // PluginExecutionContextImp
    //
    //------------------------------------------------------------------------------------------------------------------
    
    public PluginExecutionContextImp()
    {
        // No-Op
    }
    
    public PluginExecutionContextImp(CommandLine aCL)
    {
        this.mCL = aCL;
    }
    
    public PluginExecutionContextImp(IAgentObject aAgent)
    {
        this.mAgent = aAgent;
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // PluginExecutionContextImp ...
    //
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public IActionObject getAction(String aKey)
    {
        // Searches plugins in the agent's order and returns the first action found under aKey. It
        // returns null without an agent or when no plugin has that action.
        if( null != mAgent )
        {
            for( IPluginObject plugin : mAgent.getPlugins() )
            {
                if( null != plugin.getAction( aKey ) )
                {
                    return plugin.getAction( aKey );
                }
            }
        }
        return null;
    }

    @Override
    public List<IActionObject> getActions()
    {
        // Concatenates each plugin's actions in plugin order, and stays empty without an agent.
        List<IActionObject> list = new ArrayList<IActionObject>();

        if( null != mAgent )
        {
            for( IPluginObject plugin : mAgent.getPlugins() )
            {
                list.addAll( plugin.getActions() );
            }
        }

        return list;
    }

    @Override
    public IAgentObject getAgent()
    {
        return mAgent;
    }

    @Override
    public CommandLine getCommandLine()
    {
        return mCL;
    }

    @Override
    public IPluginObject getPlugin(String aKey)
    {
        if( null != mAgent )
        {
            return mAgent.getPlugin( aKey );
        }
        return null;
    }

    @Override
    public List<IPluginObject> getPlugins()
    {
        if( null != mAgent )
        {
            // Returns the agent's list as given. Without an agent, the caller gets a new empty
            // list instead.
            return mAgent.getPlugins();
        }

        return new LinkedList<IPluginObject>();
    }

    @Override
    public void setCommandLine(CommandLine aCl)
    {
        this.mCL = aCl;
    }
    
    @Override
    public Object getData(String aKey)
    {
        return this.mData.get( aKey );
    }
    
    @Override
    public void setData(String aKey, Object aData)
    {
        this.mData.put( aKey, aData );
    }
    
    @Override
    public Set<ClassLoader> getAllClassLoaders()
    {
        if ( mAgent == null )
        {
            // Without an agent, falls back to the interface's default set.
            return IPluginExecutionContext.super.getAllClassLoaders();
        }
        
        // Collects the non-null class loaders of the agent's plugins, with one entry per loader
        // even when several plugins share it.
        return mAgent.getPlugins().stream()
                .map( p -> p.getClassLoader() )
                .filter( cl -> cl != null )
                .distinct()
                .collect( Collectors.toSet() );
    }
}
