/*
 * Runs the polling notifier as an agent plugin and keeps it in step with
 * config/polling.properties. preload builds the trap OID table. It can also start a directory
 * watcher whose change events reload the file and restart the Notifier singleton, and it starts
 * the notifier once. execute handles the start, stop and send command-line options, and dispose
 * shuts the notifier down and stops the watcher. The watcher sits in a static field, so every
 * instance of the plugin shares it.
 */
package com.velvera.ssm.agent.plugin.notification;

import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.directorywatcher.IResourceListener;
import com.velvera.ssm.common.directorywatcher.event.FileEvent;
import com.velvera.ssm.common.directorywatcher.internal.DirectoryWatcher;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.tool.sendtrap.ITrapOidProvider;
import com.velvera.ssm.tool.sendtrap.SsmTrapOidProvider;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.commons.cli.Options;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationPlugin implements IPlugin
{


	private static Logger logger = LoggerFactory.getLogger(NotificationPlugin.class);

	public static final String SCAN_PROPERTY_JOB = "scan_property_job";
	public static final String SCAN_PROPERTY_TRIGGER = "scan_property_trigger";

	/**
	 * Stays null when the start_filewatcher action has a check interval of zero or less, which is
	 * why every use checks it first.
	 */
	private static DirectoryWatcher mFileWatcher;




	public NotificationPlugin()
	{

	}

	@Override
	public IPluginState execute(IPluginExecutionContext aPEC)
	{

		// Options are tested in the order start, stop, send, and only the first match acts. With
		// no watcher, start and stop fall through, so a bare start returns the OK "Notifier
		// nothing." state.
		if (aPEC.getCommandLine().hasOption("start") && null != mFileWatcher) {
			mFileWatcher.start();
			return new PluginStateImpl(ExitCodeEnum.OK, "Notification file watcher start.");
		}
		if (aPEC.getCommandLine().hasOption("stop") && null != mFileWatcher) {
			mFileWatcher.stop();
			return new PluginStateImpl(ExitCodeEnum.OK, "Notification file watcher stop.");
		}
		if (aPEC.getCommandLine().hasOption("send")) {
			try {
				// A failure to read the properties or to start the scheduler is logged and
				// reported as CRITICAL instead of being thrown.
				this.restartNotifier();
				return new PluginStateImpl(ExitCodeEnum.OK, "Startup notifier for " + Consts.SD5_FULLNAME);
			} catch (IOException e) {
				logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
			} catch (SchedulerException e) {
				logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
			}
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Unable to startup notifier for " + Consts.SD5_FULLNAME);
		}

		return new PluginStateImpl(ExitCodeEnum.OK, "Notifier nothing.");

	}

	@Override
	public Options getOptions()
	{

		Options options = new Options();
		options.addOption("start", false, "File Watcher start");
		options.addOption("stop", false, "File Watcher stop");
		options.addOption("send", false, "Send Notifier polling.");
		return options;
	}

	@Override
	public void preload(IPluginExecutionContext aPEC)
	{
		// Set before the DAO is initialised so that lookups through the thread context class
		// loader find the plugin's own classes.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		AgentDaoUtil.initAgentDao(aPEC);
		IActionObject action = aPEC.getAction("start_filewatcher");
		// Throws NullPointerException, ending preload, if the context has no start_filewatcher
		// action; only a positive interval enables the watcher.
		int checkInterval = Objects.requireNonNull(action).getCheckInterval();
		if (checkInterval > 0) {
			logger.debug("Polling's File watcher check interval ={}", checkInterval);
			File f = new File("config/polling.properties");
			mFileWatcher = new DirectoryWatcher("config", checkInterval);
			mFileWatcher.addWatch(f);
			mFileWatcher.addListener(new IResourceListener()
			{

				@Override
				public void fileChanged(FileEvent aFileevent)
				{
					try {
						restartNotifier();
					} catch (IOException e) {
						logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
					} catch (SchedulerException e) {
						logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
					}
				}
			});
			mFileWatcher.start();
		} 
		// The trap OID table is built before the first notifier start.
		ITrapOidProvider oidProvider = SsmTrapOidProvider.getInstance();
		oidProvider.buildTable();
		// Errors here are only logged, so preload returns normally even if the notifier never
		// started.
		try {
			PollingInfo pollingInfo = PollingInfo.loadProperty();
			Notifier notifier = Notifier.getInstance();
			notifier.start(pollingInfo);

		} catch (IOException e) {
			logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
		} catch (SchedulerException e) {
			logger.error("Unable to startup notifier for " + Consts.SD5_FULLNAME +".",e);
		}
	}

	@Override
	public void dispose()
	{
		Notifier notifier = Notifier.getInstance();
		notifier.shutdown();
		if (null != mFileWatcher) {
			mFileWatcher.stop();
		}
	}

	/**
	 * Loads the properties before shutting down, so a read failure leaves the running scheduler
	 * untouched. Locking the singleton keeps the watcher callback and a send command from
	 * interleaving their shutdown and start.
	 */
	private void restartNotifier() throws IOException, SchedulerException{
		PollingInfo pollingInfo = PollingInfo.loadProperty();
		Notifier notifier = Notifier.getInstance();
		synchronized (notifier) {
			notifier.shutdown();
			notifier.start(pollingInfo);
		}
	}



}
