/*
 * Passed to a plugin run. Actions and plugins can be looked up by key or listed, and
 * setCommandLine lets the caller replace the parsed arguments.
 */
package com.velvera.ssm.model.plugin;

import com.velvera.ssm.model.agent.IAgentObject;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;

/**
 * What a plugin run sees: its parsed command line, the agent, its plugins and actions, and
 * named data set by the caller.
 */
public interface IPluginExecutionContext {

    public IActionObject getAction(String aKey);

    public List<IActionObject> getActions();

    public IAgentObject getAgent();

    public CommandLine getCommandLine();

    public void setCommandLine(CommandLine aCl);

    public IPluginObject getPlugin(String aKey);

    public List<IPluginObject> getPlugins();

    public Object getData(String aKey);

    public void setData(String aKey, Object aData);

    /**
     * Without plugins, only the loader of this interface.
     */
    public default Set<ClassLoader> getAllClassLoaders() {
        // Returns an immutable one-element set; a context that loads plugins through their own
        // class loaders can override this to include those loaders.
        return Collections.singleton(IPluginExecutionContext.class.getClassLoader());
    }
}
