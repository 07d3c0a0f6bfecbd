/*
 * Exposes system info collection as a plugin whose summary is the JSON text built by
 * SSMSystemInfo. With the -i option it returns one category picked by numeric index; without it,
 * all categories. The exit code is OK when text was produced and CRITICAL otherwise.
 * getConfigArray describes the single service that calls this check.
 */
package com.velvera.ssm.agent.plugin.systeminfo;

import com.google.inject.Module;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoPlugin implements IPlugin
{
    private static Logger logger = LoggerFactory.getLogger(SystemInfoPlugin.class);

	static {
		SysInfoNameEnum.inject(new Module[]{SD5InjectModule.get()});
	}

	@Override
	public Options getOptions() {
		Options options = new Options();
        Option text = new Option("i", "index", true, "Element Index");
        options.addOption(text);
		return options;
	}

	@Override
    public IPluginState execute(IPluginExecutionContext aPEC)
	{
		String all = null;
        logger.debug("Starting getting system info...");
		SSMSystemInfo allSystemInfo = new SSMSystemInfo();
		CommandLine cl = aPEC.getCommandLine();
		// For example, "-i 3" returns only the category whose value is 3, while "-i x" fails to
		// parse, leaves the text null and ends as CRITICAL.
		if(cl.hasOption('i'))	{
			int val = -1;
			String index = aPEC.getCommandLine().getOptionValue('i');
			try {
				val = Integer.parseInt(index);
				all = allSystemInfo.getSystemInfoByElementValue(SysInfoNameEnum.valueOf(val));
			} catch(NumberFormatException e) {
			}
		} else {
	        all = allSystemInfo.getAllSystemInfo();
		}
        
        logger.debug("End getting whole system info... {} ", all);
        
        // Without -i the text is never null, since getAllSystemInfo always returns a string, so
        // the result is OK.
        int exitCode = null != all ? ExitCodeEnum.OK.ordinal() : ExitCodeEnum.CRITICAL.ordinal();
        return new PluginStateImpl(ExitCodeEnum.valueOf(exitCode) , all);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray > pluginList = new ArrayList<JSONArray >();
		
	    JSONArray  actionJSON = new JSONArray ();
	    JSONObject  obj = new JSONObject ();

	    // The "ALL" action maps to the "systeminfo" template; any other action name is used as the
	    // template as it stands.
	    obj.put("use", "ALL".equals(aActionName)?"systeminfo":aActionName);
	 	obj.put("service_description", "System Information");
	    obj.put("check_command", "jcheck_sysinfo");
	    
	    actionJSON.add(obj );
	    pluginList.add(actionJSON);
	    
		return pluginList;
	}
}
