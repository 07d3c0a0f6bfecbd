/*
 * Serves administrative requests for the agent: execute reads the parsed command line, picks one
 * action by the first matching option, and returns a plugin state holding an exit code and summary
 * text. Version queries read the agent and plugin list from the execution context, update work
 * goes to AutoUpdater, heap checks to HeapInfo, and config generation to GenConfig, which may be
 * followed by clearing node manager policies over KCS. execute stores the context in a field, so
 * the private helpers work only after execute has set it.
 */
package com.velvera.ssm.agent.plugin.admin;

import com.velvera.ssm.agent.Version;
import com.velvera.ssm.bmc.BmcInterfaceConfig;
import com.velvera.ssm.bmc.BmcProtocol;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.ipmi.nm.NMException;
import com.velvera.ssm.ipmi.nm.NodeManagerCommand;
import com.velvera.ssm.model.plugin.IAdminable;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminPlugin implements IPlugin, IAdminable {

	/**
	 * Set at the start of each execute call and read by the version and config helpers; null until
	 * the first call.
	 */
	private IPluginExecutionContext mPEC = null;

    private static Logger logger =
            LoggerFactory.getLogger(AdminPlugin.class);

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {

		mPEC = aPEC;

		CommandLine cl = mPEC.getCommandLine();

		// Computed before dispatch for every request, though only the download, update and
		// check_new branches use it.
		String currentVersionDate =
	    		(new Version(mPEC.getAgent().getVersion())).getBuildDate();

		// Branches are tested in order and the first match wins, so version with name must come
		// before plain version, and a command line carrying both restart and update only restarts.
		if(cl.hasOption("version") && cl.hasOption("name")) {
			return getPluginVersion(cl.getOptionValue("name"));
		} else if(cl.hasOption("version")) {
			return getAllVersion();
		} else if(cl.hasOption("restart")) {
			logger.info("A restart request received.");
			return AutoUpdater
					.restart(mPEC);
		} else if(cl.hasOption("download")) {
			logger.info("Download site = {} " , cl.getOptionValue("download"));
			// An option value equal to the literal text $ARG1$ counts as no URL supplied and is
			// rejected before any network work; update and check_new apply the same test.
			if (cl.getOptionValue("download").equals("$ARG1$")) {
				return new PluginStateImpl(
		                ExitCodeEnum.CRITICAL,
		                "Update site URL is not provided.");
			}
			return AutoUpdater
					.download(currentVersionDate, cl.getOptionValue("download"));
		} else if(cl.hasOption("update")) {
			if (cl.getOptionValue("update").equals("$ARG1$")) {
				return new PluginStateImpl(
		                ExitCodeEnum.CRITICAL,
		                "Update site URL is not provided.");
			}

			return AutoUpdater
					.update(mPEC, currentVersionDate, cl.getOptionValue("update"));
		} else if(cl.hasOption("check_new")) {
			if (cl.getOptionValue("check_new").equals("$ARG1$")) {
				return new PluginStateImpl(
		                ExitCodeEnum.CRITICAL,
		                "Update site URL is not provided.");
			}
			return AutoUpdater
					.checkNew(currentVersionDate, cl.getOptionValue("check_new"));
		}else if(cl.hasOption("usedheap")) {
			// If either limit is present, both values are passed and commons-cli returns null for
			// the absent one, so -w 80 alone calls getUsedHeap("80", null).
			if(cl.hasOption('w') || cl.hasOption('c')){
				return HeapInfo
						.getUsedHeap(cl.getOptionValue('w'),cl.getOptionValue('c'));
			}else{ 
			    return HeapInfo
				    .getUsedHeap(null,null);
			}
		
		} else if(cl.hasOption('H')){
			// Config generation is keyed on the uppercase H host address option, which is distinct
			// from lowercase h, the usedheap flag.
			return genConfig(cl);
		}

		// Reached when no recognised action option is present, including a name given without
		// version.
		return new PluginStateImpl(
                ExitCodeEnum.CRITICAL,
                "Required args are not provided.");
	}

	/**
	 * check_ipmi carries semicolon-separated key=value pairs, for example
	 * isCheckNM=true;isClearPolicies=true, and policies are cleared only after config generation
	 * returned an OK state.
	 */
	private IPluginState genConfig(CommandLine cl){
		String checkIpmiArgvsStr=cl.getOptionValue("check_ipmi");
		String[] checkIpmiArgvs = null;
		if(checkIpmiArgvsStr != null)checkIpmiArgvs=checkIpmiArgvsStr.split(";");
		CheckIPMIOptions checkIPMIOptions = new CheckIPMIOptions(checkIpmiArgvs);
		IPluginState state=genConfigInternal(cl,checkIPMIOptions);
		if(state.getExitCode() == ExitCodeEnum.OK){
			if(checkIPMIOptions.isClearPolicies()){
				clearPolicies();
			}
		}
		return state;
	}

	private IPluginState genConfigInternal(CommandLine cl,CheckIPMIOptions aCheckIPMIOptions) {
		// No args or ALL produces every config, ping_host produces only the host entry, and
		// anything else is split on commas, so a,b becomes two names passed as a filter.
		if( null == cl.getOptionValue("args") || "ALL".equals(cl.getOptionValue("args")) ) {
			return GenConfig.getAllJsonArray(mPEC,aCheckIPMIOptions,cl.getOptionValue('H'));
		} else if("ping_host".equals(cl.getOptionValue("args"))) {
			return GenConfig.getHostJsonArray(mPEC,aCheckIPMIOptions,cl.getOptionValue('H'));
		} else {
			String[] argArray = cl.getOptionValue("args").split(",");
			return GenConfig.getAllJsonArray(mPEC,aCheckIPMIOptions,cl.getOptionValue('H'),argArray);
		}
	}


	private IPluginState getAllVersion() {

		StringBuffer sb = new StringBuffer();
		sb.append("Agent version = ");
		sb.append(mPEC.getAgent().getVersion());
		sb.append("\n");

		sb.append("Plugin version ...\n");
		// Adds one name = version line per plugin known to the context, after the agent line.
		for(IPluginObject plugin : mPEC.getPlugins()) {
			sb.append(plugin.getPluginName()).append(" = ");
			sb.append(plugin.getVersion());
			sb.append("\n");
		}

		return new PluginStateImpl(ExitCodeEnum.OK, sb.toString());
	}

	private IPluginState getPluginVersion(String aPluginName) {

		StringBuffer sb = new StringBuffer();
		// An unknown name yields a CRITICAL state naming the plugin rather than an empty OK reply.
		IPluginObject plugin = mPEC.getPlugin(aPluginName);
		if(null != plugin) {
			sb.append(plugin.getPluginName()).append(" version = ");
			sb.append(plugin.getVersion());
			sb.append("\n");
			return new PluginStateImpl(ExitCodeEnum.OK, sb.toString());
		} else {
			sb.append("Error! Cannot find plugin : ").append(aPluginName);
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, sb.toString());
		}
	}
	/*
	 * Clear all previously policies settings.
	 */
	private void clearPolicies() {
        // Talks to the local BMC over the KCS interface; the host address from the command line is
        // not used here.
        BmcInterfaceConfig config = BmcInterfaceConfig
                .custom()
                .withProtocol(BmcProtocol.KCS)
                .build();
        NodeManagerCommand nmCmd = new NodeManagerCommand (config);
        // A failure is only logged, so the OK state already produced by config generation is still
        // returned.
        try {
	        nmCmd.clearPolicies();
        } catch(  NMException e) {
        	logger.warn("Clear policies failure.", e);
        }
	}

	@Override
	public Options getOptions() {
		Options options = new Options();

		// Short names are case-sensitive in commons-cli, so h selects usedheap while H carries the
		// host address.
		options.addOption("v", "version", false, "Version information");
		options.addOption("n", "name", true, "Plugin name");
		options.addOption("s", "restart", false, "Restart the " + Consts.SD5_FULLNAME + " application");
		options.addOption("u", "update", true, "Update the " + Consts.SD5_FULLNAME + " application");

		options.addOption("d", "download", true, "Download update file");
		options.addOption("check_new", "check_new", true, "Check new versions of SD5");
		options.addOption("h", "usedheap", false, "Used heap mecmory");

		options.addOption("w", "warning_limit", true, "Warning limit");
		options.addOption("c", "critical_limit", true, "Critical limit");
		
		options.addOption("H", "host_ip_address", true, "Host IP Address");
		options.addOption("a", "args", true, "args information");
		options.addOption("check_ipmi", "check_ipmi", true, "Arguments to check ipmi information");

		return options;
	}

	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray> pluginList = new ArrayList<JSONArray>();
		JSONArray actionJSON = new JSONArray();
		JSONObject obj = new JSONObject();
		// ALL maps to the all_plugin_ver template, and any other action name is used unchanged;
		// the list always holds one array with one service object.
		obj.put("use", "ALL".equals(aActionName) ? "all_plugin_ver" : aActionName);
		obj.put("service_description", "Agent and its plug-ins version");
		obj.put("check_command", "jcheck_version");
		actionJSON.add(obj);
		pluginList.add(actionJSON);

		return pluginList;
	}
}
