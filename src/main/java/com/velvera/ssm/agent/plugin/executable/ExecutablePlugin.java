/*
 * Runs an external program as a check. execute builds an argument vector from -e, -a and -t and
 * hands it to PluginInvocater, with or without a timeout. An execution failure comes back as a
 * CRITICAL state holding the exception text. getOptions declares the three options the command
 * line must be parsed with, and getConfigArray emits the matching service template.
 */
package com.velvera.ssm.agent.plugin.executable;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutablePlugin implements IPlugin {
	private static Logger logger = LoggerFactory.getLogger(ExecutablePlugin.class);

	public ExecutablePlugin() {
	}

	/**
	 * Get the plugin status
	 */
	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		CommandLine cl = aPEC.getCommandLine();
		String exec = cl.getOptionValue("executable");

		// Without -e there is nothing to run, so the call ends with CRITICAL before any process is
		// started.
		if (null == exec) {
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Invalid format: -executable " + exec);
		}
		String arg = null;
		// -1 means no timeout, and it also results from an unparsable -t value, because strToInt
		// returns -1 on failure.
		int timeout = -1;

		if (cl.hasOption('a')) {
			arg = cl.getOptionValue("args");
		}
		if (cl.hasOption('t')) {
			timeout = strToInt(cl.getOptionValue('t'));
		}

		logger.debug("executable = {}, args = {}, timeout ={}", exec, arg, timeout);

		List<String> vParts = new ArrayList<String>();
		List<String> list = null;
		// The executable is always element 0, and arguments follow in the order the split produces
		// them.
		vParts.add(exec);

		if (null != arg) {
			// Each part split from the single -a string becomes its own argument, rather than the
			// whole string being passed as one argument.
			list = StringUtil.splitCommand(arg, ' ', '\'', false);
			logger.debug("list.size() = {}", list.size());
			vParts.addAll(list);
		}
		try {
			// A timeout of -1, whether absent or unparsable, selects the overload that takes no
			// timeout.
			if (-1 == timeout) {
				return PluginInvocater.execute(vParts);
			} 
			return PluginInvocater.execute(vParts, timeout);
		} catch (PluginExecutionException e) {
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, e.toString());
		}
	}

	/**
	 * Initialize undefined plugin options
	 */
	@Override
	public Options getOptions() {
		Options options = new Options();
		options.addOption("e", "executable", true, "executable file");
		options.addOption("a", "args", true, "args information");
		options.addOption("t", "timeout", true, "Execution timeout");
		return options;
	}

	private static int strToInt(String aStr) {
		// Returns -1 for non-numeric input after logging an error; for example "30" gives 30 and
		// "30s" gives -1, which execute then treats as no timeout.
		int result = -1;
		try {
			result = Integer.parseInt(aStr);
		} catch (NumberFormatException e) {
			logger.error("Incorrect command line arguments supplied: timeout = " + aStr, e.getMessage());
		}
		return result;
	}
	
	/**
	 * Generate Nagios format JOSN array.
	 *               ALl definitions used by this plugin.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray> pluginList = new ArrayList<JSONArray>();
		JSONArray actionJSON = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("use", "ALL".equals(aActionName) ? "executable":aActionName);
		obj.put("service_description", "Execute a script");
		obj.put("check_command", "jcheck_execute_script!$USER_INPUT_ARGS$");
		actionJSON.add(obj);
		pluginList.add(actionJSON);
		return pluginList;
	}
}
