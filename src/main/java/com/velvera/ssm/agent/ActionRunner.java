/*
 * Runs a single configured action: it resolves the plugin, fills macros in the action's arguments
 * from the caller's values, and parses them against the plugin's options. It then calls execute
 * with a fresh context from the default AgentPlatform. Failures inside invoke come back as a
 * returned plugin state instead of an exception.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IAgentAdminProvider;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IAdminable;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The action runner parses an action object to plugin and executes it.
 *
 */
public class ActionRunner {

    private static Logger logger = LoggerFactory.getLogger(ActionRunner.class);

    /**
     * Private constructor; the class only offers static methods.
     */
    private ActionRunner() {
    }

    /**
     * Executes one action object with process command line.
     *
     */
    public static IPluginState invoke(IActionObject action, String[] args, IAcceptorObject aAcceptorObj) {
        IPluginState state = null;

        try {
            IPluginObject pluginObj = action.getPlugin();

            if (!pluginObj.getEnabled()) {
                // A disabled plugin is reported as WARNING without being instantiated or run.
                return new PluginStateImpl(ExitCodeEnum.WARNING,"Plug-in : " + pluginObj.getPluginName() +" is not enabled.");
            }

            IPlugin plugin = (IPlugin) pluginObj.getClsInstance();

            BasicParser parser = new BasicParser();
            Options options = new Options();

            // Plugins that declare no options are parsed against an empty Options set.
            if (null != plugin.getOptions())
                options = plugin.getOptions();

            // The action's stored arguments have their macros replaced from args before parsing,
            // so the plugin sees the substituted values.
            CommandLine cl = parser.parse(options,MacroUtil.getReplacedArgs(action.getArgs().toArray(new String[0]),args));
            IPluginExecutionContext context = AgentPlatform.getDefaultInstance().newPluginExecutionContext();
            context.setCommandLine(cl);

            // Only plugins marked IAdminable receive the admin provider and, when an acceptor is
            // given, its key; both are stored with the interface class names as data keys.
            if (plugin instanceof IAdminable) {
                context.setData(IAgentAdminProvider.class.getName(),
                        AgentAdminProvider.getDefaultInstance());

                if (aAcceptorObj != null) {
                    context.setData(IAcceptorObject.class.getName(), aAcceptorObj.getKey());
                }
            }

            state = plugin.execute(context);
        } catch (Exception e) {
            // Any exception, including an option parse error or a failing plugin, becomes a
            // CRITICAL state holding the exception text.
            logger.warn("Execute action:", e);
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, e.toString());
        }

        return state;
    }

    /**
     * Same as the method above but with no acceptor, so IAdminable plugins get the admin provider
     * and no acceptor key.
     */
    public static IPluginState invoke(IActionObject action, String[] args) {
        return invoke(action, args, null);
    }
}
