/*
 * Runs a named action found through an existing execution context. It looks up the action and its
 * plugin, joins the action's arguments with spaces into one command line, and fills argument
 * macros from the given values. The result is split and parsed against the plugin's options, and
 * the plugin runs in a new context for the same agent. Lookup, instantiation and execution
 * problems come back as CRITICAL plugin states.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminUtil {
    private static Logger logger = LoggerFactory.getLogger(AdminUtil.class);

    /**
     * Runs the plugin of the named action with the given argument values.
     */
    public static IPluginState executePlugin(IPluginExecutionContext aPEC, String aActionName, String[] aArgValues) {
        IPlugin plugin = null;

        IActionObject commandAction = aPEC.getAction(aActionName);
        IPluginState state = null;
        // A missing action or a missing plugin is returned as a CRITICAL state naming the action,
        // before any instantiation is tried.
        if (commandAction == null) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Not found Action: \"" + aActionName + "\". \n");
        } else {
            IPluginObject executablePlugin = commandAction.getPlugin();
            if (executablePlugin == null) {
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Not found Plugin of Action: \"" + aActionName + "\". \n");
            }
            try {
                // Instantiation errors are logged and returned as CRITICAL rather than thrown.
                plugin = (IPlugin) executablePlugin.getClsInstance();
            } catch (Exception e) {
                logger.error("", e);
                return new PluginStateImpl(ExitCodeEnum.CRITICAL, e.toString());
            }

            String exec = "";
            if (null != commandAction.getArgs()) {
                StringBuilder cmdline = new StringBuilder();
                // Each argument is followed by a space, and an empty argument adds just the space,
                // so -a, "", -b give "-a  -b " with two spaces in the middle.
                for (String aArg : commandAction.getArgs()) {
                    if (!aArg.equals("")) {
                        cmdline.append(aArg);
                    }
                    cmdline.append(" ");
                }

                // Macro replacement works on the joined string, so substituted values are split on
                // spaces again below; with null args, exec stays empty.
                exec = MacroUtil.replaceArgumentMacros(cmdline.toString(), aArgValues);
                logger.debug("cmdline = {}", cmdline.toString());
            }
            logger.info("arguments = {}", aArgValues);
            logger.info("exec = {}", exec);

            BasicParser parser = new BasicParser();

            try {
                Options options = new Options();

                if (null != plugin.getOptions())
                    options = plugin.getOptions();

                CommandLine executableCl = parser.parse(options, StringUtil.splitCommand(exec, ' ').toArray(new String[0]));
                // The plugin runs in a new context created for the caller's agent, not in aPEC
                // itself.
                IPluginExecutionContext context = new PluginExecutionContextImp(aPEC.getAgent());
                context.setCommandLine(executableCl);

                state = plugin.execute(context);
            } catch (Exception e) {
                logger.error("", e);
                state = new PluginStateImpl(ExitCodeEnum.CRITICAL, e.toString());
            }
        }
        return state;
    }
}
