/*
 * Advertises BIOS flash options but performs no work. The Quartz job entry point does nothing, and
 * the plugin entry point always returns a critical state with a fixed not-supported message.
 * Before use, preload points the current thread's context class loader at this plugin's own loader
 * and initializes the agent DAO utility from the execution context.
 */
package com.velvera.ssm.agent.plugin.bios;

import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlashBIOSPlugin implements IPlugin, Job {

	private static Logger logger = LoggerFactory.getLogger(FlashBIOSPlugin.class);
	private static final String UNSUPPORT = "FlashBIOSPlugin is not supported.";

	@Override
	public void execute(JobExecutionContext aJobExecutionContext) throws JobExecutionException {
		// not support
	}
	
	
	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		// not support
		return new PluginStateImpl(ExitCodeEnum.CRITICAL, UNSUPPORT);
	}

	@Override
	public Options getOptions() {
		Options options = new Options();
		// None of these options are read by execute; "flash" is the only one that takes an
		// argument.
		options.addOption(new Option("logs", "logs", false, "Show history logs"));
		options.addOption(new Option("roms", "roms", false, "Show all the BIOS ROM"));
		options.addOption(new Option("flash", "flash", true, "Flash BIOS <arg>"));
		options.addOption(new Option("debug", "debug", false, "Enable debug mode"));
		return options;
	}


	@Override
	public void preload(IPluginExecutionContext aPEC) {
		// Set Context ClassLoader
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		// Initialize Agent Dao Util
		AgentDaoUtil.initAgentDao(aPEC);
	}

}
