/*
 * Starts the agent process: it parses the command line, loads and validates the configuration
 * file, builds a fixed thread pool, sets up per-action instance semaphores, starts one listener
 * thread per configured acceptor and hands each active plugin's preload to the pool. The executor,
 * the agent object and the acceptor threads live in static fields shared by main and stop. main
 * must keep its order, because acceptors and plugin preloads both submit work to the executor
 * created earlier. stop, called directly or through the registered shutdown hook, tears these down
 * in reverse. Bad options, a missing file or invalid configuration end the process with
 * System.exit.
 */
package com.velvera.ssm.agent;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.config.ConfigDefinitionException;
import com.velvera.ssm.config.IConfigFactory;
import com.velvera.ssm.config.agent.SD5ConfigPlatform;
import com.velvera.ssm.config.agent.SSMAgentConfigFactory;
import com.velvera.ssm.config.parser.ErrorCollector;
import com.velvera.ssm.config.parser.IErrorCollector;
import com.velvera.ssm.model.IModelContext;
import com.velvera.ssm.model.agent.IAcceptorObject;
import com.velvera.ssm.model.agent.IAgentAdminProvider;
import com.velvera.ssm.model.agent.IAgentObject;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IAdminable;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.plugin.ThreadFactoryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSMAgentMain {
	private static final String GET_COMMAND_LINE_OPTIONS_SHOULD_NOT_BE_NULL = "Get command line options should not be null";
	private static final String AGENT_TMP_DIR_SHOULD_NOT_BE_NULL = "Agent tmp dir should not be null";
	private static Logger logger = LoggerFactory.getLogger(SSMAgentMain.class);

	/**
	 * Built once at class initialization by getOptions, so it is ready before main parses
	 * arguments.
	 */
	public static final Options mOptions = getOptions();
	public static final HelpFormatter mFormatter = new HelpFormatter();

	/**
	 * Holds only threads that started successfully; stop interrupts and closes each one.
	 */
	private static List<AcceptorThread> mAcceptorThreads = new LinkedList<AcceptorThread>();

	/**
	 * Stays null until main creates the pool; stop checks for null because it is public and may
	 * run before that.
	 */
	private static ExecutorService mExecutor = null;
	/**
	 * stopActivePlugin returns early while this is still null.
	 */
	private static IAgentObject mAgent = null;

	public static void main(String[] args) {
		// Create the agent folder under the system temp folder if it is missing
		String tempfolder = System.getProperty("java.io.tmpdir");
		// When the system property is absent, the temp-folder step is skipped and startup
		// continues.
		if (null != tempfolder) {
			String agenttmpdir = Objects.requireNonNull(StringUtil.apendStrings(File.separatorChar, tempfolder), AGENT_TMP_DIR_SHOULD_NOT_BE_NULL);
			String sd5_tmpdir = SD5HomeUtil.getPath(agenttmpdir);
			if (!FileUtil.isExist(sd5_tmpdir)) {
				FileUtil.createFolder(sd5_tmpdir);
			}
		}

		// get options
		String confFile = null;
		// getCommandLineOptions ends the process itself for help, version-only or parse errors, so
		// on return a configuration path was given with -c.
		confFile = Objects.requireNonNull(getCommandLineOptions(args), GET_COMMAND_LINE_OPTIONS_SHOULD_NOT_BE_NULL);

		// check configuration file
		File config_file = new File(confFile);
		// A missing file ends the process with exit status 0 before any configuration is parsed.
		if (!config_file.exists()) {
			// error message
			System.out.println("The configuration file does not exist : " + confFile);
			System.exit(0);
		}

		// load agent configure
		loadAgentConfiguration(confFile);

        // get agent object
        IModelContext modelContext = SD5ConfigPlatform.get().getModelContext();
        // Only the first agent object is used; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        mAgent = modelContext.getObjects(IAgentObject.class).get(0);

        List<IPluginObject> plugins = modelContext.getObjects(IPluginObject.class);
        List<IActionObject> actions = modelContext.getObjects(IActionObject.class);
        logger.info("{} plugins and {} actions are found.", plugins.size(), actions.size());

		// threadpool for CleintHandler and active plugins
		logger.trace("Create a thread pool for CleintHandler and active plugins, pool size = {}", mAgent.getThreadpoolSize());
		// Executors.newFixedThreadPool throws IllegalArgumentException when the configured size is
		// zero or negative.
		mExecutor = Executors.newFixedThreadPool(mAgent.getThreadpoolSize(), ThreadFactoryBuilder.get("agent_request_").build());

        // init plugin instance manager
		initPluginInstanceManager(actions);

        // set version
        mAgent.setVersion(Version.getCurrentRevision());

        // init agent platform
        AgentPlatform.getDefaultInstance().setAgent(mAgent);

		// register shutdown hook
		Runtime.getRuntime().addShutdownHook(new ShutdownHook());

		// listenning connection
		initAcceptor(mAgent);

		// preload active plugin
		logger.info("Begin loading active plugin");
		// Preloads run on pool threads, so main can return before they finish.
		preloadActivePlugin(mAgent);
		logger.info("End loading active plugin");
	}

	/**
	 * Starts one AcceptorThread per acceptor, sharing the executor and the agent's allowed IPs.
	 * Any Throwable while creating or starting one logs the address and port and exits with status
	 * -1, and the shutdown hook then stops the threads already added.
	 */
	private static void initAcceptor(IAgentObject aAgent) {
		logger.trace("Init acceptors...");
		List<IAcceptorObject> acceptors = aAgent.getAcceptors();
		// start listening
		for (IAcceptorObject acceptor : acceptors) {
			try {
				AcceptorThread acceptorThread = new AcceptorThread(acceptor, mExecutor);
				acceptorThread.setAcceptedHosts(aAgent.getAllowIps());
				acceptorThread.start();
				mAcceptorThreads.add(acceptorThread);
			} catch (Throwable e) {
				String info = "Error Binding To Address " + acceptor.getAddress() + ":" + acceptor.getPort() + " - " + e.getMessage();
				logger.error(info);
				System.exit(-1);
			}
		}
		logger.trace("Complete acceptors initialization");
	}

	private static void initPluginInstanceManager(List<IActionObject> aActions) {
		// init max instance manager
		for (IActionObject action : aActions) {
			if(null != action.getMaxInstance()) {
				// The semaphore is fair with permits equal to the configured maximum, e.g. a
				// maximum of 3 gives 3 permits; actions with no maximum get no semaphore at all.
				PluginInstanceManager.setSemaphore(action.getActionName(), new Semaphore(action.getMaxInstance(), true));
			}
		}
	}

	/**
	 * Two failure paths both print and exit with status 0: errors gathered by the collector during
	 * init, or a ConfigDefinitionException thrown while building or loading.
	 */
	private static void loadAgentConfiguration(String aConfigFile) {
		IErrorCollector errCollector = new ErrorCollector();
		IConfigFactory factory = null;
		try {
			factory = new SSMAgentConfigFactory(aConfigFile);
			SD5ConfigPlatform.get().init(factory, errCollector);
			if (errCollector.getErrorList().size() > 0) {
				System.out.println("Configuration file format errors : " + errCollector.print());
				System.exit(0);
			}
		} catch (ConfigDefinitionException e) {
			System.out.println("Configuration file format errors : " + e.getMessage());
			System.exit(0);
		}
	}

	/**
	 * Order: shutdownNow interrupts running handler and preload tasks, instance limits are
	 * cleared, every plugin is unloaded, then each acceptor is interrupted and closed.
	 */
	public static void stop() {
		logger.info(Consts.SD5_FULLNAME + " stoping...");

		if (null != mExecutor) {
			mExecutor.shutdownNow();
		}
		PluginInstanceManager.clear();

		// stop active plugin
		stopActivePlugin();

		// stop acceptor
		logger.info("Stop acceptor threads...");
		for (AcceptorThread acceptor : mAcceptorThreads) {
			acceptor.interrupt();
			acceptor.close();
		}
	}

	public static void stopAgent() {
		// only shutdown the agent
		SSMAgentMain.stop();
	}

	/*
	 * Stop active plugins
	 */
	private static void stopActivePlugin() {
		logger.info("Stop active plugins");
		if (null == mAgent) {
			return;
		}
		// Unloads every plugin of the agent by key, not only the active ones that were preloaded.
		List<IPluginObject> plugins = mAgent.getPlugins();
		for (IPluginObject pluginObj : plugins) {
			AgentAdminProvider.getDefaultInstance().unloadPlugin(pluginObj.getKey());
		}
	}

	/*
	 * Preload the active and enabled plugins of the agent
	 */
	private static void preloadActivePlugin(IAgentObject aAgent) {
		if (null == aAgent) {
			return;
		}
		// All instances are created first; a plugin whose instance fails is left out rather than
		// stopping the rest.
		List<IPlugin> activePluginList = loadActivePluginInstance(aAgent);
		for (IPlugin plugin : activePluginList) {
			loadActivePlugin(plugin);
		}
	}

	private static List<IPlugin> loadActivePluginInstance(IAgentObject aAgent) {
		List<IPlugin> pluginList = new ArrayList<IPlugin>();
		List<IPluginObject> plugins = aAgent.getPlugins();
		for (IPluginObject pluginObj : plugins) {
			logger.trace("plugin name = {}", pluginObj.getPluginName());
			logger.trace("pluginObj.getActive() = {}", pluginObj.getActive());
			logger.trace("pluginObj.getEnabled() = {}", pluginObj.getEnabled());
			// A plugin is preloaded only when it is both active and enabled.
			if (pluginObj.getActive() && pluginObj.getEnabled()) {
				try {
					// A failed cast throws ClassCastException, which is caught below like any
					// other load failure.
					IPlugin plugin = (IPlugin) pluginObj.getClsInstance();
					pluginList.add(plugin);
				} catch (Exception e) {
					e.printStackTrace();
					logger.info("Cannot load active plugin, {} ", e.toString());
				}
			}
		}
		return pluginList;
	}

	private static void loadActivePlugin(IPlugin plugin) {
		try {
			final IPluginExecutionContext context = AgentPlatform.getDefaultInstance().newPluginExecutionContext();
			if (plugin instanceof IAdminable) {
				// Adminable plugins find the admin provider in their context under the fully
				// qualified name of IAgentAdminProvider.
				context.setData(IAgentAdminProvider.class.getName(), AgentAdminProvider.getDefaultInstance());
			}
			// If the pool is already shut down, execute throws RejectedExecutionException and it
			// is logged below; exceptions thrown inside preload happen on the pool thread and are
			// not caught here.
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					plugin.preload(context);
				}
			});
		} catch (Exception e) {
			logger.info("Cannot load active plugin, {} ", e.toString());
		}
	}

	/**
	 * Get command line options
	 *
	 * @param args
	 */
	private static String getCommandLineOptions(String[] args) {
		BasicParser parser = new BasicParser();
		String confFile = null;
		int wait = 0;
		try {
			CommandLine cl = parser.parse(mOptions, args);

			// if delay, pause the given number of seconds before starting
			if (cl.hasOption('d')) {
				try {
				    // A non-numeric delay falls back to 0 seconds.
				    wait = Integer.parseInt(cl.getOptionValue('d'));
				} catch (NumberFormatException e) {
					wait = 0;
				}
				try {
			        System.out.println("Waiting " + wait + " second(s) to start " + Consts.SD5_FULLNAME + " ...");
					// Seconds are converted to milliseconds, e.g. -d 5 sleeps 5000 ms; an
					// interrupt just ends the wait early.
					Thread.sleep(wait * 1000);
				} catch (InterruptedException ie) {
				}
			}

			// With both -c and -v, the version is printed and startup continues with the given
			// file.
			if (cl.hasOption('c') && cl.hasOption('v')) {
				// if version and conf
				confFile = cl.getOptionValue('c');
				printVersion();
			}
			if (cl.hasOption('c')) {
				// if -c
				confFile = cl.getOptionValue('c');
			} else if (cl.hasOption('v')) {
				// if -v
				printVersion();
				System.exit(0);
			} else {
				// With neither -c nor -v, usage is printed and the process exits with status 0; an
				// unparsable command line does the same below.
				mFormatter.printHelp(Consts.SD5_FULLNAME, mOptions, true);
				System.exit(0);
			}
		} catch (ParseException e1) {
			mFormatter.printHelp(Consts.SD5_FULLNAME, mOptions, true);
			System.exit(0);
		}
		return confFile;
	}

	/**
	 * print current version of ssm
	 */
    private static void printVersion() {
        // display current version
        System.out.println(Consts.SD5_FULLNAME + " " + Version.getCurrentRevision());
    }

    /**
	 * Get command options
	 *
	 * @return
	 */
	private static Options getOptions() {
		// Defines -v (no argument), -c with a required conf_file argument, and -d/--delay with a
		// required seconds argument.
		Options opts = new Options();
		opts.addOption("v", false, "Show the version of the running " + Consts.SD5_FULLNAME);

		// OptionBuilder
		OptionBuilder.withArgName("conf_file");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("The configuration file used by " + Consts.SD5_FULLNAME);
		Option file = OptionBuilder.create("c");
		opts.addOption(file);

		opts.addOption("d", "delay", true, "Wait for a second to start the program");

		return opts;
	}

	/**
	 * static class for handing shutdown hook
	 *
	 */
	static class ShutdownHook extends Thread {

		@Override
		public void run() {

			System.out.println("ShutdownHook start...");
			SSMAgentMain.stopAgent();
		}
	}

	/**
	 * Set action server port.
	 *
	 * @param aActionServerPort
	 */
	public static void setActionServerPort(int aActionServerPort) {
		logger.debug("SSMAgentMain receives actionserver port : {}", aActionServerPort);
		AgentAdminProvider.getDefaultInstance().setActionServerPort(aActionServerPort);
	}

	/**
	 * Set update folder.
	 * @param aUpdateFolder
	 */
	public static void setUpdateFolder(String aUpdateFolder) {
		logger.debug(Consts.SD5_FULLNAME + " update folder : {}", aUpdateFolder);
		AgentAdminProvider.getDefaultInstance().setUpdateFolder(aUpdateFolder);
	}
}
