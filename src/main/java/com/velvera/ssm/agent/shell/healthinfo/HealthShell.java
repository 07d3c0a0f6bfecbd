/*
 * Command-line entry point for the agent's health tool: it parses options with Apache Commons CLI,
 * then acts on at most one request per run, chosen by the fixed order of the checks in start. Help
 * and the KCS check work without the agent service; every other request first needs the service to
 * be running, and most also need a MonitorTask built for the current motherboard. Most branches
 * print their result and end the JVM with System.exit, usually with code 0. The BIOS flash path
 * copies the ROM into AgentConsts.BIOS_ROM_FOLDER. It then either watches a flash job already in
 * progress, found through FlashBIOSCache, or runs FlashBiosInteractor, and the resulting
 * IPluginState exit code becomes the process exit code.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.agent.shell.healthinfo.plugin.SNMPPluginEnum;
import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.SD5RebrandingUtil;
import com.velvera.ssm.common.SystemHelper;
import com.velvera.ssm.common.enums.LicenseDisplayEnum;
import com.velvera.ssm.common.io.AutoPrintConsoleReader;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.bios.AgentConsts;
import com.velvera.ssm.dao.bios.IFlashBIOS;
import com.velvera.ssm.dao.bios.internal.FlashBIOSCache;
import com.velvera.ssm.dao.bios.internal.FlashBIOSFactory;
import com.velvera.ssm.dao.bios.internal.FlashOption;
import com.velvera.ssm.dao.bios.internal.RoTDetector;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.util.AgentConfigUtil;
import com.velvera.ssm.dao.util.AgentDownloadGPL;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.productkey.ProductKeyTool;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.vo.ProgressStatus;
import com.velvera.ssm.tasks.ICmdStatusListener;
import com.velvera.ssm.tmhealth.model.MBObjectFactory;
import com.velvera.ssm.tmhealth.model.MotherboardEntityInfoCache;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.usecase.flashbios.FlashBiosException;
import com.velvera.ssm.usecase.flashbios.FlashBiosInput;
import com.velvera.ssm.usecase.flashbios.FlashBiosInteractor;
import com.velvera.ssm.usecase.flashbios.FlashBiosOutput;
import com.velvera.ssm.usecase.flashbios.GetBMCCredentialFailedException;
import com.velvera.ssm.usecase.flashbios.MissingIDOrPasswordException;
import com.velvera.ssm.usecase.flashbios.RomFileNotFoundException;
import com.velvera.swproductkey.OOBKey;
import com.velvera.swproductkey.ProductKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Timer;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is an entry class for the health information
 */
public class HealthShell {
	
	/** Missing authentication options */
	public static final String MISSING_AUTH_MSG = "Missing the required options: -bmcid (--bmcid) and -bmcpwd (--bmcpassword)";
	/** Restart messages for customer */
	public static final String FLASH_BIOS_RESTART_MSG = "Please restart your system to apply BIOS changes.";
	/** Other people is flashing BIOS */
	public static final String OTHER_FLASHING_WAIT = "Flash BIOS is executing by another person. Please wait until the job is finished.";
	/**
	 * Printed straight after OTHER_FLASHING_WAIT and before the progress display starts; the
	 * trailing CRLF puts the progress output on its own line.
	 */
	public static final String OTHER_FLASHING_STATUS = "Flash BIOS is executing by another person. You can check status as bellow:\r\n";
	/** No error messages for customer when flashing */
	public static final String FLASH_NO_ERROR = "No error.";
	private static Logger logger = LoggerFactory.getLogger(HealthShell.class);
	
	/**
	 * Alert configuration file that -sc reads for display and -ia merges imported settings into.
	 */
	private final static String DEFAULT_MAIL_CONFIG = Consts.SD5_PATH + "/config/polling.properties";
	
	/**
	 * Builds the option set that start parses and that -h prints. Each call also creates a Spring
	 * context, so the context is built once for parsing and again when -h prints help.
	 */
	private static Options getOptions() {
		Options options = new Options();
		final String execute = "run " +
				SD5RebrandingUtil.getProductCommandName() +
				" only once";

		final String help = "show this page";
		final String version = "show the version information";
		final String chassisReset = "reset the chassis intrusion";
		final String interval = "run" + " " +
								Consts.SD5_COMMANDNAME + " "+
								"every <arg> seconds";
		
		
		final String dump = "dump the internal format of " + SD5RebrandingUtil.getManufactureName() + " SNMP MIBs";
		final String file = "output the internal format of " + SD5RebrandingUtil.getManufactureName() + " SNMP MIBs to a file";
		final String redetect = "detect the monitored items again";
		
		final String impotMailCfg = "import alert configuration <arg>";
		final String shutdown = "shutdown the system";
		final String reboot = "reboot the system";
		final String abort = "abort the shutdown or reboot command";
		final String delay_time = "delay <arg> seconds to shutdown or reset the system";
		final String impotThresholdCfg = "import threshold configuration <arg>";
		final String exportThresholdCfg = "export threshold configuration";
		final String resetThresholdCfg = "reset threshold to default settings";
		final String installSmartmontools = "Install Smartmontools";
		// Fetch Product Keys options
		final String fetchKey = "Fetch product keys";
		
		// Flash BIOS options
		final String flash = "flash BIOS <arg> ROM";
		final String biosflashlog = "show all bios flash log";
		final String bmcid = "BMC user ID";
		final String bmcpassword = "BMC user password";
		final String kcs = "check whether the KCS interface is available";
		final String showAlert = "show the alert configuration";
		final String type = "dump the internal format of the SNMP MIBs of plugin <arg>";

		// start looks most options up by short name, but some by long name ("file", "shutdown");
		// hasOption resolves either name to the same option.
		options.addOption("e", "execute", false, execute);
		options.addOption("h", "help", false, help);
		options.addOption("v", "version", false, version);
		options.addOption("r", "reset", false, chassisReset);
		// The argument is parsed in start as an integer number of seconds between monitor runs.
		options.addOption("i", "interval", true, interval);
		options.addOption("d", "dump", false, dump);
		options.addOption("f", "file", true, file);
		options.addOption("rd", "redetect", false, redetect);
		
		options.addOption("ia", "importAlert", true, impotMailCfg);
		// These three use the same text for the short and long name, so "-shutdown" and
		// "--shutdown" both match.
		options.addOption("shutdown", "shutdown", false, shutdown);
		options.addOption("reboot", "reboot", false, reboot);
		options.addOption("abort", "abort", false, abort);
		options.addOption("dt", "delaytime", true, delay_time);
		
		options.addOption("it", "importThreshold", true, impotThresholdCfg);
		options.addOption("et", "exportThreshold", false, exportThresholdCfg);
		options.addOption("rt", "resetThreshold", false, resetThresholdCfg);
		
		options.addOption("is", "installSmartmontools", false, installSmartmontools);
		options.addOption("pk", "productKey", false, fetchKey);
		options.addOption("k", "kcs", false, kcs);
		options.addOption("sc", "showAlert", false, showAlert);
		options.addOption("t", "type", true, type);

		// init datasource for flashbios
		String xmlPaths[] = {
				"healthdao.xml",
				"systeminfodao.xml"
		};
		// Created only to set up the data sources that the flash BIOS classes use; the reference
		// is discarded.
		new ClassPathXmlApplicationContext(xmlPaths);

		// The -flash argument is a ROM file path; -bmcid and -bmcpwd are only read by flashBios,
		// which passes them into FlashOption.
		options.addOption("flash", "flash", true, flash);
		options.addOption("flashlog", "biosflashlog", false, biosflashlog);
		options.addOption("bmcid", "bmcid", true, bmcid);
		options.addOption("bmcpwd", "bmcpassword", true, bmcpassword);

		return options;
	}

	public static void main(String[] args) {
		HealthShell controller = new HealthShell();
		controller.start(args);
	}

	/**
	 * Parses args and handles one request. A parse error prints the parser message and returns
	 * without calling System.exit.
	 */
	public void start(String[] args) {
		CommandLine line = null;
		CommandLineParser parser = new DefaultParser();
		try {
			line = parser.parse(getOptions(), args);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			return;
		}
		
		// User provide -h option
		if (line.hasOption("h")) {
			System.out.print(getWelcome());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp(SD5RebrandingUtil.getProductCommandName(),
					getOptions());
			System.exit(0);
		}

		// User provide -k option: report whether KCS is available
		if (line.hasOption("k")) {
			// isSupportKCS also stores the detected result through IpmiUtil before it is reported
			// here.
			boolean iskcs = isSupportKCS();
			if (iskcs) {
				System.out.println("The KCS is available.");
			} else {
				System.out.println("The KCS is not available.");
			}
			System.exit(0);
		}
		
		
		// The remaining options require the agent service to be running
		if (!isSSMAgentAvailable()) {
			System.out.println(Consts.SD5_KEY + " service must be available first.");
			if (line.hasOption("file")) {
				try {
					FileUtil.delete(line.getOptionValue("file"));
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
			System.exit(0);
		}
		// -rd is handled before a MonitorTask is built, because it removes the configuration files
		// and restarts the service instead.
		if(line.hasOption("rd")){
			redetect();
			System.exit(0);
		}

		// Prepare object for the other usage
		MonitorTask mt = null;
		// Building the MonitorTask fails when the motherboard model is unknown. Both failure paths
		// print a message and exit with 0, not an error code.
		try {
			mt = new MonitorTask();
		} catch (MotherboardModelNotExistException e) {
			String msg = "The " + SD5RebrandingUtil.getProductCommandName()
					+ " doesn't support the health information at this motherboard.";
			logger.error(msg, e);
			System.out.println(msg);
			System.exit(0);
		} catch (Exception e) {
			String msg = "The " + SD5RebrandingUtil.getProductCommandName()
					 + " meets unexpected error at this motherboard : ";
			logger.error(msg, e);
			System.out.println(msg  + e.getMessage());
			System.exit(0);
		}
		
		// Has no option or have execute option
		if (line.hasOption("e") || line.getOptions().length == 0) {
			mt.run();
			System.exit(0);
		} else if(line.hasOption("ia")){
			System.out.print(getWelcome());
			String path = line.getOptionValue("ia");
			File file = new File(path);
			try {
				importAlertConfig(file);
			} catch (Exception e) {
				System.out.println("Invalid Message : " + e.getMessage());
			}
			System.exit(0);
		}
		else if(line.hasOption("rt")){
			System.out.print(getWelcome());
			try {
				mt.resetThreshold();
			} catch (Exception e) {
				System.out.println("Invalid Message : " + e.getMessage());
			}
			System.exit(0);
		}
		else if(line.hasOption("it")){
			System.out.print(getWelcome());
			String oPath = line.getOptionValue("it");
			File file = new File(oPath);
			// Unlike the other configuration branches, the process exit code here comes from the
			// returned plugin state.
			IPluginState state = mt.importThreshold(file);
			System.out.println(state.getSummary());
			System.exit(state.getExitCode().getValue());
		}
		else if(line.hasOption("et")){
			System.out.print(getWelcome());
			// Export takes no argument; the file always goes to Consts.SD5_PATH under the name
			// from ThresholdConfigUtil.
			String oPath = Consts.SD5_PATH + "/" + ThresholdConfigUtil.getOutputFileName();
			File file = new File(oPath);
			try {
				mt.exportThreshold(file);
			} catch (Exception e) {
				System.out.println("Invalid Message : " + e.getMessage());
			}
			System.exit(0);
		}
		else if(line.hasOption("sc")){
			System.out.print(getWelcome());
			try {
				System.out.println(getAlertCfgInfo());
			} catch (Exception e) {
				System.out.println("Invalid Message : " + e.getMessage());
			}
			System.exit(0);
		}
		else if (line.hasOption("t")) {
			// snmp msg only
			SNMPPluginEnum p = SNMPPluginEnum.parseString(line.getOptionValue("t")); // enum convertor
			ISNMPPlugin plugin = null;
			try {
				if(null != p){
					plugin = SNMPFactory.createSNMPFactory(p);
					System.out.println(plugin.dumpSNMPMessage());
				}else{
					System.out.println("Invalid Plugin : " + line.getOptionValue("t"));
				}
			} catch (Exception e) {
				// A null plugin means the factory call itself threw, so the message is labelled as
				// a plugin problem; otherwise the dump failed.
				if(plugin == null){
					System.out.println("Invalid Plugin:" + e.getMessage());
				}else{
					System.out.println(e.getMessage());
				}
			}
			System.exit(0);

		} else if (line.hasOption("d")) {
			// snmp msg only

			try {
				String msg = dumpSNMPMessage();
				System.out.println(msg);
			} catch (Exception e) {
				logger.warn("Invalid SNMP Message :", e);				
				System.out.println("Invalid SNMP Message : " + e.getMessage());
			}
			System.exit(0);

		} else if (line.hasOption("file")) {
			String optfileName = line.getOptionValue("file");
			try {
				String msg = dumpSNMPMessage();
				// Failures while writing the file are caught as IOException and printed bare;
				// failures while building the dump get the "Invalid SNMP Message" prefix.
				FileUtil.create(msg, optfileName);
				System.out
						.println("The format of snmp message had been created in "
								+ optfileName);
			} catch (IOException e) {
				logger.warn("IO Excpetion:", e);				
				System.out.println(e.getMessage());
			} catch (Exception e) {
				logger.warn("Invalid SNMP Message :", e);				
				System.out.println("Invalid SNMP Message : " + e.getMessage());
			}
			System.exit(0);

		}else if (line.hasOption("is")) {
			// Only Windows passes this check. On Windows, the GPL2 license is shown page by page
			// and an answer is read. Any exception leaves sb empty, so nothing is installed. This
			// branch returns from start without calling System.exit.
			if (isSystemCanInstallSmartmontools()) {
				StringBuffer sb = new StringBuffer();
				try {
					File aFile = new File(getWebContantPath() + "/LICENSE_GPL2.TXT");
					AutoPrintConsoleReader reader = new AutoPrintConsoleReader();
					// Only these four characters are accepted as an answer to the prompt.
					char[] except = {'y', 'n', 'Y', 'N'};
					printContent(aFile, reader);
					sb = reader.askForAgreement("DO YOU ACCEPT THE TERMS OF THIS LICENSE AGREEMENT? (Y/N):", except);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
	
				if (sb.toString().equalsIgnoreCase("y")) {
					System.out.println("\nBegin to download smartmontools and install it.\n");
					AgentDownloadGPL gpl = new AgentDownloadGPL();
	
					// noError is set only after installSmartCTL returns normally, so the success
					// line in finally is printed only when the install did not throw.
					boolean noError = false;
					try {
						gpl.installSmartCTL();
						noError = true;
					} catch (Exception e) {
						logger.error("Download failed", e);
						System.out.println("Install Smartmontools failed: Can not connect to https://www.vendor.example/wftp/GPL.\n" +
								"Please check the network connection.\n\n" +
								"To manually install the smartmontools package, follow these steps:\n" +
								"1. Download the smartmontools package from\n" +
								"https://www.vendor.example/wftp/GPL/smartmontools/windows/smartctl.zip.\n" +
								"2. Extract the zip file and copy all(*.*) files into the [install folder]/libs/native.\n" +
								"3. In text console, execute the \"sdc -rd\" command to detect the hardware configuration again.");
					} finally {
						if (noError) {
							System.out.println("Install smartmontools successfully.");
						}
					}
				}

			} else {
				System.exit(0);
			}
		}
		// fetch product keys
		else if(line.hasOption("pk")){
			fetchProductKeys();
			System.exit(0);

		} else if (line.hasOption("v")) {
			System.out.print(getWelcome());
			System.out.println(getVersion());
			System.exit(0);
		} else if (line.hasOption("i")) {
			// A non-numeric value prints the banner and exits. A valid value schedules mt with a
			// first run at once and a period of interval*1000 ms; for example, "-i 5" gives 5000
			// ms. Timer.schedule rejects a period of 0 or less with IllegalArgumentException. No
			// exit follows, so the process keeps running on the timer thread.
			int interval = 0;
			try {
				interval = Integer.parseInt(line.getOptionValue("i"));
			} catch (NumberFormatException e) {
				System.out.print(getWelcome());
				System.out
						.println("Invalid option : The option i should be numeric.");
				System.exit(0);
			}
			Timer timer = new Timer();
			// like crontab, the interval is in seconds but schedule request in
			// milliseconds
			timer.schedule(mt, 0, interval * 1000);
		} else if (line.hasOption("r")) {
			mt.resetSwitch();
			System.exit(0);
		} 
		else if (line.hasOption("shutdown") || line.hasOption("reboot") || line.hasOption("abort")) { // reboot
			System.out.print(getWelcome());
			int time = 0;
			if (line.hasOption("dt")) {
				try {
					time = Integer.parseInt(line.getOptionValue("dt"));
				} catch (NumberFormatException e) {
					System.out
					.println("Invalid option : The option dt should be numeric.");
					System.exit(0);
				}	
			}

			ArrayList<String> ps = new ArrayList<String>();
			ps.add("-d");
			ps.add(time + "");
			ps.add("-t");
			if (line.hasOption("abort")) {
				ps.add("0");
			}
			if (line.hasOption("reboot")) {
				ps.add("2");
			}
			if (line.hasOption("shutdown")) {
				ps.add("3");
			}

			try { 
				System.out.println("Command has been fired.");
				PowerControlTask pct = new PowerControlTask();
				pct.setPowerOptions(ps.toArray(new String[ps.size()]));
				pct.run();
			} catch (Exception e) {
				System.out.println("Invalid Message : " + e.getMessage());
			}
			System.exit(0);
		} else if (line.hasOption("flash")) {
			flashBios(line);
		}else if(line.hasOption("flashlog")){
			showFlashBiosLog();
			
		}
	}

	/**
	 * Removes the motherboard configuration and all agent configuration files, then restarts the
	 * service so detection runs again. The message depends only on whether the restart ended with
	 * ExitCodeEnum.OK.
	 */
	private static void redetect() {
		System.out.print(getWelcome());
		MBObjectFactory.removeConfig();
		// remove the agent config files
		AgentConfigUtil.removeAllConfigFile();
		IPluginState state = restartSD5();
		String fullName = SD5RebrandingUtil.getProductFullName(); 
		if(state.getExitCode() == ExitCodeEnum.OK){
			System.out.println("Monitored items have been detected.");
		}
		else{
			System.out.println("The " + fullName + " has not completed the detection of monitored items.");
		}
	}
	
	/**
	 * The state starts as CRITICAL, so a failed stop or an execution exception both return
	 * CRITICAL. The start script runs only after the stop script reports OK. Each script gets a
	 * timeout argument of 180. The script extension, .bat or .sh, depends on the platform.
	 */
	private static IPluginState restartSD5() {
		IPluginState state = new PluginStateImpl();
		state.setExitCode(ExitCodeEnum.CRITICAL);
		
		String subName = ".sh";
		if (PlatformUtil.isWindows()) {
			subName = ".bat";
		}
		String stopfile = Consts.SD5_PATH + "/" + Consts.SD5_STOP_SC_COMMANDNAME + subName;
		String startfile = Consts.SD5_PATH + "/" + Consts.SD5_START_SC_COMMANDNAME + subName;
		try {
			IPluginState stopState = PluginInvocater.execute(stopfile, 180);
			if(stopState.getExitCode() == ExitCodeEnum.OK)
			{
				state = PluginInvocater.execute(startfile, 180);
			}
		} catch (PluginExecutionException e) {
			logger.debug("Redetect = {}", e.getMessage());
		}
		return state;
	}
	
	/**
	 * The result depends only on the platform; the SMART readiness value is only logged. On any
	 * other platform this prints the banner and a notice, then returns false.
	 */
	private static boolean isSystemCanInstallSmartmontools(){
		boolean isSmartReady = (new SMARTHardDrive()).isSmartCtlReady();
		logger.debug("isWindows={} , isSmartReady={}", PlatformUtil.isWindows(), isSmartReady);
		if(!PlatformUtil.isWindows()){
			System.out.println(getWelcome());
			System.out.println("The smartmontools is Windows install only.");
			return false;
		}
		return true;
	}
	
	/**
	 * Prints the banner, a header and the license text as one paged list. Tabs in every line are
	 * replaced with four spaces before printing.
	 */
	private static void printContent(File aFile, AutoPrintConsoleReader reader) throws IOException {
		String aContent = FileUtil.getContent2(aFile);
		String[] ContentArray = aContent.split("\n");
		List<String> ContentList = new ArrayList<String>();

		for (String str : getWelcome().split("\n")) {
			str = str.replaceAll("\\t", "    ");
			ContentList.add(str);
		}
		ContentList.add("\nIMPORTANT - READ CAREFULLY BEFORE INSTALLING SMARTMONTOOLS");
		ContentList.add("====================================================================");
		for (String str : ContentArray) {
			str = str.replaceAll("\\t", "    ");
			ContentList.add(str);
		}
		
		reader.setPaginationEnabled(true);
		reader.printColumns(ContentList);
		reader.flush();
	}

	/**
	 * Nothing is inserted between Consts.SD5_HOME and "plugins", so SD5_HOME must already end with
	 * a separator. The result ends with a separator, so callers append only the file name.
	 */
	private static String getWebContantPath(){
		String webContantPath = Consts.SD5_HOME + "plugins"+ File.separator + "builtin"+ File.separator 
				+ "web" + File.separator + "WebContent" + File.separator;
		logger.debug("webcontant path:" + webContantPath);
		return webContantPath;
	}
	
	/**
	 * Prints every history line from a factory-made IFlashBIOS, then exits with 0.
	 */
	private static void showFlashBiosLog() {
		System.out.println(getWelcome());
		IFlashBIOS fbios =  FlashBIOSFactory.get().createFlashBIOS();
		List<String> logs = fbios.getHistoryLog(); 
		for(String log: logs){
			System.out.println(log);
		}
		System.exit(0);
	}
	
	/**
	 * The ROM is first copied into AgentConsts.BIOS_ROM_FOLDER under its own file name. A failed
	 * copy exits with code 2. FlashOption receives only that file name, so the flash step looks
	 * for the ROM in that folder. bmcid and bmcpwd are null when not given; the interactor then
	 * reports MISSING_AUTH_MSG.
	 */
	void flashBios(CommandLine aLine) {
		String filePath = aLine.getOptionValue("flash");
		File sRom = new File(filePath);
		try {
			FileUtil.copyFile(sRom, new File(Paths.get(AgentConsts.BIOS_ROM_FOLDER,
					sRom.getName()).toString()));
		} catch (IOException e) {
			System.out.println("Error : " + e.getMessage());
			SystemHelper.exitSystem(2);
		}
		System.out.println(getWelcome());
		String user;
		String pwd;
		IPluginState state = null;
		user = aLine.getOptionValue("bmcid");
		pwd = aLine.getOptionValue("bmcpwd");
		FlashOption option = new FlashOption(user, pwd, sRom.getName());
		// check the flashing cache to distinguish the parallel flashing job
		if(FlashBIOSCache.isCacheAvailable()){
			// get the latest progress of flashing job
			state = watchExistedFlashingJob();
		} 
		// create a new flashing job
		else {

			/* start to execute the flash command */
			state = executeFlash(option);
		}
		System.out.println("\n\n" + state.getSummary());
		// The restart hint appears only after a successful flash on systems without RoT support.
		if(RoTDetector.get().isRoTSupport() == false && state.getExitCode() == ExitCodeEnum.OK)
			System.out.println("\n" + FLASH_BIOS_RESTART_MSG);
		// The exit code of the watched or executed job becomes the process exit code.
		SystemHelper.exitSystem(state.getExitCode().getValue());
	}

	/**
	 * Starts a displayer thread built with 2000L and the progress repository, then joins it, so
	 * this method returns only after the displayer's run ends. The final exit code and summary are
	 * then read from the same repository.
	 */
	private static IPluginState watchExistedFlashingJob() {
		System.out.println(OTHER_FLASHING_WAIT);
		System.out.println(OTHER_FLASHING_STATUS);
		
		FlashBiosProgressStatusRepository repository = HealthShellHelper.genFlashBiosProgressStatusRepositoryImpl();

		// start the display of the flash bios progress thread
		FlashStatusDisplayer displayer = new FlashStatusDisplayer(2000L,
				repository);

		Thread flashStatusDisplayerThread = new Thread(displayer, "FlashStatusDisplayer");
		flashStatusDisplayerThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
		flashStatusDisplayerThread.start();
		
		// wait until the flashing job is finished
		try {
			// An exception while waiting is only logged; the status is still read afterwards.
			flashStatusDisplayerThread.join();
		} catch (Exception e) {
			logger.error("", e);
		}
		// get the exit code and summary
		ProgressStatus progressStatus = repository.getProgressStatus();
		return new PluginStateImpl(progressStatus.getExitCode(), progressStatus.getSummary());
	}

	/**
	 * Runs a real flash, not a dry run. The listener echoes each console line of the flash command
	 * as it arrives and logs both the line and the output so far. "No error." is printed only when
	 * the result is OK.
	 */
	private static IPluginState executeFlash(FlashOption option) {
		IPluginState state = null;
		// register the command status listener to handle flashing log
		List<ICmdStatusListener> listeners = Arrays.asList(new ICmdStatusListener() {

			@Override
			public void onChange(String aLine, String aOutput) {
				logger.info(" >> console line:{},\n output:{}", aLine, aOutput);
				System.out.print(aLine);
			}

		});
			
		state = executeFlashBiosInternal(option, false, listeners) ;

		if (state.getExitCode() == ExitCodeEnum.OK) {
			System.out.println(FLASH_NO_ERROR);
		}
		return state;
	}

	/**
	 * Turns the interactor's outcome into a plugin state. Success gives OK with an empty summary.
	 * A missing ROM gives CRITICAL with the expected path. Missing or unobtainable BMC credentials
	 * give CRITICAL with MISSING_AUTH_MSG. Any other FlashBiosException gives CRITICAL with its
	 * message. The specific catches come first so they are matched before the general
	 * FlashBiosException.
	 */
	private static IPluginState executeFlashBiosInternal(FlashOption option,
			boolean dryRun,
			List<ICmdStatusListener> list) {
		IPluginState state = null;
		
		FlashBiosInteractor flashBiosInteractor = HealthShellHelper.genFlashBiosInteractor();
		// prepare the argument for the execution
		FlashBiosInput input = new FlashBiosInput();
		// NO_OUTPUT is passed in; results come back through exceptions and the listeners, not
		// through an output object.
		FlashBiosOutput output = FlashBiosOutput.NO_OUTPUT;
		input.setDryRun(dryRun);
		input.setFlashOption(option);
		input.setCmdStatuslisteners(list);
		try {
			flashBiosInteractor.execute(input, output);
			state = new PluginStateImpl(ExitCodeEnum.OK, "");
		} catch (RomFileNotFoundException e) {
			logger.error("", e);
			String romFileNotFoundMsg = "Error : Cannot find the file in " + Paths.get(AgentConsts.BIOS_ROM_FOLDER,
					option.getRomFile()).toString();
			state = new PluginStateImpl(ExitCodeEnum.CRITICAL, romFileNotFoundMsg);
		} catch (MissingIDOrPasswordException | GetBMCCredentialFailedException e) {
			logger.error("", e);
			state = new PluginStateImpl(ExitCodeEnum.CRITICAL,
					MISSING_AUTH_MSG);
		} catch (FlashBiosException e) {
			logger.error("", e);
			state = new PluginStateImpl(ExitCodeEnum.CRITICAL, e.getMessage());
		}
		return state;
	}
	
	
	/**
	 * Check if SD5 is running or not. On Windows, the service state is
	 * queried first; on Linux, the existence of the "SD5" PID file decides.
	 * */
	private static boolean isSSMAgentAvailable() {
		try {
			// query "SD5" Windows service 
			if (PlatformUtil.isWindows()) {
				IPluginState state = PluginInvocater.execute(Arrays.asList("sc", "query", Consts.SD5_KEY), 5);
				// The match is on the exact text, including the two spaces. If the service is not
				// reported running, the method falls through to the Linux check, which does not
				// apply on Windows, and returns false.
				if (state.getSummary().contains("4  RUNNING"))
					return true;
			}

			// check if "SD5" PID file exists or not
			if (PlatformUtil.isLinux() ) {
				String pid = Consts.SD5_PATH + File.separatorChar + Consts.SD5_KEY + ".pid";
				return FileUtil.isExist(pid);
			}
		} catch (PluginExecutionException e) {
			// if cannot query service, return false
			logger.warn("Execute command fail:", e);
		}
		return false;
	}

	/**
	 * Each call logs a trace line, reads the version file again and looks up the motherboard model
	 * for the Product line.
	 */
	public static String getWelcome() {
		logger.trace("\n================================"
				+ Consts.SD5_COMMANDNAME + " trace start:{}=====================================", new Date());
		String version = getVersion();
		String welcome = "\n" +
				"*****************************************************************************\n" +
				" Product\t\t- " + getProductName() + "\n" +
				" " + Consts.SD5_FULLNAME + " version\t- " + version + "\n" +
				" " + SD5RebrandingUtil.getCopyRight() + "\n" +
				"*****************************************************************************\n";
		return welcome;
	}

	/**
	 * Falls back to "5.0.0" only when the file cannot be opened or read. If the file loads but has
	 * no "version" key, Properties.getProperty returns null. The stream is closed through Cleaner
	 * in every case.
	 */
	public static String getVersion() {
		String version = "5.0.0";

		Properties p = new Properties();
		FileInputStream fis = null;
		try {
			 fis = new FileInputStream(Consts.SD5_PATH + "/" + "version.agent.properties");
			 p.load(fis);
			 version = p.getProperty("version");
		} catch (FileNotFoundException e) {
			logger.warn("version.proerties file is not found.", e);			
		} catch (IOException e) {
			logger.warn("Load version.agent.properties failure.", e);			
		}
		finally{
			Cleaner.close(fis);
		}
		return version;
	}
	public static String getProductName() {
		MotherboardEntityInfoCache mbInfoCache = new MotherboardEntityInfoCache();
		String modelName = mbInfoCache.getProperty("motherboard");
		return modelName;
	}
	/**
	 * The detected value is returned even if storing it fails; in that case the error is only
	 * printed.
	 */
	public static boolean isSupportKCS() {
		boolean isKCSReady = IpmiUtil.detectKCSReady();
		try {
			IpmiUtil.setKCSReadyToProperty(isKCSReady);
		} catch (IOException e) {
			System.out.print("Error :" + e.getMessage());
		}
		return isKCSReady;
	}

	/**
	 * Walks every SNMPPluginEnum value in declaration order. A null plugin is skipped, and a dump
	 * that is blank after trimming is left out. The remaining dumps are joined with no separator,
	 * and the total time in milliseconds is logged.
	 */
	public static String dumpSNMPMessage() {
		Date before = new Date();
		{
			logger.info("Start to dump snmp message.");
		}
		
		StringBuffer snmpMsg =  new StringBuffer();
		SNMPPluginEnum[] plugins = SNMPPluginEnum.values();
		for (SNMPPluginEnum snmpPluginEnum : plugins) {
			ISNMPPlugin plugin = SNMPFactory.createSNMPFactory(snmpPluginEnum);
			if(null != plugin){
				logger.info("Dump {} message.", plugin.getClass().getSimpleName());
				String aPluginStr = plugin.dumpSNMPMessage();
				logger.debug("Dump {} message: {}", plugin.getClass().getSimpleName(), aPluginStr);
				if(!aPluginStr.trim().equals("")){
					snmpMsg.append(aPluginStr);	
				}
			}
		}
		
		Date done = new Date();
		logger.info("Dump snmp message duration: {}ms", (done.getTime() -before.getTime()) );
		
		return snmpMsg.toString();
	}
	
    /**
     * Prints only this fixed list of keys, in this order, under section headings; other keys in
     * the file are not shown. A missing key appears as "key=null", because appending a null String
     * writes "null".
     */
    private static String getAlertCfgInfo() throws Exception {

    	StringBuilder  sbCfg = new StringBuilder();
    	Properties prop = readProperties(DEFAULT_MAIL_CONFIG);
    	String lineSeparator = System.getProperty("line.separator");
    	
    	sbCfg.append("polling").append("=").append(prop.getProperty("polling")).append(lineSeparator);
    	sbCfg.append("pollinginterval").append("=").append(prop.getProperty("pollinginterval")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Log Alert").append(lineSeparator);
    	sbCfg.append("log").append("=").append(prop.getProperty("log")).append(lineSeparator);
    	sbCfg.append("maxbackupindex").append("=").append(prop.getProperty("maxbackupindex")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Mail Alert").append(lineSeparator);
    	sbCfg.append("mail").append("=").append(prop.getProperty("mail")).append(lineSeparator);
    	sbCfg.append("to").append("=").append(prop.getProperty("to")).append(lineSeparator);
    	sbCfg.append("smtp").append("=").append(prop.getProperty("smtp")).append(lineSeparator);
    	sbCfg.append("port").append("=").append(prop.getProperty("port")).append(lineSeparator);
    	sbCfg.append("from").append("=").append(prop.getProperty("from")).append(lineSeparator);
    	sbCfg.append("encryption").append("=").append(prop.getProperty("encryption")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Email Server requires authentication").append(lineSeparator);
    	sbCfg.append("authentic").append("=").append(prop.getProperty("authentic")).append(lineSeparator);
    	sbCfg.append("username").append("=").append(prop.getProperty("username")).append(lineSeparator);
    	sbCfg.append("password").append("=").append(prop.getProperty("password")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Trap Alert").append(lineSeparator);
    	sbCfg.append("trap").append("=").append(prop.getProperty("trap")).append(lineSeparator);
    	sbCfg.append("trapreceiver").append("=").append(prop.getProperty("trapreceiver")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Tray Alert").append(lineSeparator);
    	sbCfg.append("tray").append("=").append(prop.getProperty("tray")).append(lineSeparator);
    	
    	sbCfg.append(lineSeparator).append("#Operating system event log").append(lineSeparator);
    	sbCfg.append("syslog").append("=").append(prop.getProperty("syslog")).append(lineSeparator);

    	return sbCfg.toString();
    }

	
    /**
     * Reads and validates the import file, then merges it into the current alert configuration.
     * Imported keys overwrite existing ones, and keys missing from the import keep their current
     * values. The one exception is trapengineid: an existing non-blank value is kept. For example,
     * existing "abc" with imported "xyz" stays "abc", but a blank existing value is replaced. The
     * merged set is then saved back.
     */
    private static void importAlertConfig(File file)  throws Exception{
    	Properties p = readProperties(file.getAbsolutePath());
    	Properties sProp = ConfigValidUtil.validConfigFormat(p);
    	Properties prop = readProperties(DEFAULT_MAIL_CONFIG);


    	for (Map.Entry<Object, Object> entry : sProp.entrySet()) {
    		// keep an existing trap engine id
    		if(entry.getKey().toString().equals("trapengineid")){
    			if(prop.getProperty("trapengineid") != null && prop.getProperty("trapengineid").trim().length() > 0){
    				continue;
    			}
    		}
			prop.setProperty(entry.getKey().toString(), entry.getValue().toString());
		}
		FileUtil.saveRemotePropertyValue(DEFAULT_MAIL_CONFIG, prop);
		System.out.println("Alert configuration is imported successfully !");

    }
	

    /**
     * A missing file becomes a plain Exception naming the path, which start prints as "Invalid
     * Message : File not found in <path>".
     */
    private static Properties readProperties(String aPath) throws Exception {
    	Properties prop = null;
    	try {
    		prop = FileUtil.getRemotePropertyValue(aPath);
    	} catch ( FileNotFoundException e) {
    		throw new Exception("File not found in " + aPath);
    	}
    	return prop;
    }
    /**
     * Prints one table row per product key. A key whose SWID matches the OOB key shows only its
     * display name. Other keys also show the creation date in the default time zone, the invoice
     * number and the key property as hex; an empty or null property stays blank.
     */
    void fetchProductKeys() {
		System.out.print(getWelcome());
		
		List<ProductKey> productKeys = ProductKeyTool.getLocal().fetch().getProductKeys();

		// Left-justified columns of 20, 33, 18 and 10 characters, then a platform line break.
		final String format ="%1$-20s%2$-33s%3$-18s%4$-10s%n";
		System.out.format(format,"Product Key Name","Creation Date","Invoice Number","Property");
		System.out.println("--------------------------------------------------------------------------------");
		productKeys.forEach(pk -> {
			String name = "";
			String createDate = "";
			String property = "";
			String invoice = "";
			
			if (pk.getSWID()==OOBKey.get().getID()){
				name = LicenseDisplayEnum.OOB.getDisplayName();
			} else {
				name = LicenseDisplayEnum.getDisplayName(pk.getSWName());
				createDate = DateUtil.toUTCDateTimeString(pk.getKeyCreationDate(), TimeZone.getDefault(), true);
				if (pk.getKeyProperty() != null && pk.getKeyProperty().length > 0) {
					property = ByteUtil.getHexString(pk.getKeyProperty());
				}
				invoice = pk.getInvoiceNum();
			}
			
			System.out.format(format, name, createDate, invoice, property);
		});
		
	}
    
    
}
