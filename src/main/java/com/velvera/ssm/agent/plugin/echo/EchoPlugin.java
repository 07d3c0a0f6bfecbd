/*
 * Answers an echo check: execute returns OK carrying the -t/--text value, or CRITICAL when that
 * option is absent, and getConfigArray emits one service template whose check command forwards the
 * user's input arguments. The command line execute reads must have been parsed with the options
 * from getOptions.
 */
package com.velvera.ssm.agent.plugin.echo;

import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class EchoPlugin implements IPlugin {

	public EchoPlugin() {
	}

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		// hasOption("t") and getOptionValue("text") refer to the same option, because commons-cli
		// resolves both the short and the long name declared in getOptions.
		if (aPEC.getCommandLine().hasOption("t")) {
			return new PluginStateImpl(ExitCodeEnum.OK, aPEC.getCommandLine().getOptionValue("text"));
		} else {
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing option: -t");
		}
	}

	@Override
	public Options getOptions() {
		Options options = new Options();

		Option text = new Option("t", "text", true, "TEXT information");
		options.addOption(text);

		return options;
	}
	
	/**
	 * Generate Nagios format JOSN array.
	 * ALl definitions used by this plugin.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray> pluginList = new ArrayList<JSONArray>();
		JSONArray actionJSON = new JSONArray();
		JSONObject obj = new JSONObject();
		// The template falls back to "echo" only when the action is exactly "ALL"; any other
		// action name is used verbatim.
		obj.put("use", "ALL".equals(aActionName) ? "echo":aActionName);
		obj.put("service_description", "ECHO");
		obj.put("check_command", "jcheck_echo!$USER_INPUT_ARGS$");
		actionJSON.add(obj);
		pluginList.add(actionJSON);
		return pluginList;
	}
}
