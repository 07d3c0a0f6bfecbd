/*
 * Checks hardware health through a motherboard object and, when configured, IPMI. A static
 * initializer runs init once per class load: it injects the SysInfo modules, detects the board
 * model, and prepares IPMI when redetection is configured or the model is the IPMI board. It then
 * caches the native product name, creates the motherboard object, and starts the refresher thread
 * and the sensor config watcher. Failures are recorded in the static exception list and error
 * message instead of propagating. execute dispatches on command-line options to HealthInfoUtil
 * with a monitor item DAO from the service locator, and preload publishes the shared static
 * objects to the agent.
 */
package com.velvera.ssm.agent.plugin.healthinfo2;

import com.google.inject.Module;
import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.ipmi.IpmiConfigInitializationException;
import com.velvera.ssm.ipmi.SensorBean;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.chip.AbstractChipPower;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.MBObjectFactory;
import com.velvera.ssm.tmhealth.model.MotherboardEntityInfoCache;
import com.velvera.ssm.tmhealth.model.SensorConfigWatcher;
import com.velvera.ssm.tmhealth.proxy.DiagPowerSupplyListener;
import com.velvera.ssm.tmhealth.proxy.MBAutoRefresher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthInfoPlugin2 implements IPlugin {
	private static Logger logger = LoggerFactory
			.getLogger(HealthInfoPlugin2.class);
	/**
	 * Set when -csv is seen and never reset to false in this class, so later single-item checks on
	 * the same instance keep CSV output even without -csv.
	 */
	private boolean mCSV = false;
	/**
	 * Shared by all instances; exposed through getMotherboardObject and published to the agent as
	 * "MBObj" by preload.
	 */
	private static IMotherboardObject mMBObj = null;
	// If there are any exceptions occurred , it should be saved into agent ,
	// and can be showed by WebGUI
	private static List<Exception> mMBExceptions = new ArrayList<Exception>();
	/**
	 * Starts true and becomes false only when init creates a motherboard object; while it is true,
	 * execute returns the CRITICAL init failure and initHealthDao returns false.
	 */
	private static boolean initMBErrorFlag = true;
	/**
	 * Stays empty until a failure; its text is appended to the CRITICAL "Init failed" result.
	 */
	private static String initErrMsg = "";

	public static String TMHEALTH_PROP = "config/tmhealth.properties";
	/**
	 * Assigned only in init's IPMI branch, so it stays null on boards set up without IPMI.
	 */
	static SsmIPMI mSsmIPMI = null;
	private static SensorConfigWatcher mSensorConfigWatcher;
	private static MBAutoRefresher mRefresher;


	static {

		// Any exception is caught here so loading the class never fails; initMBErrorFlag then
		// stays true and every execute reports CRITICAL unless the RMCP retry later succeeds.
		try {
			init();
		} catch (Exception e) {
			initErrMsg = "TMHealth2 plugin initialization error: "+ e.toString();
			mMBExceptions.add(e);
			logger.error("HealthInfo initialization error",e);
		} 
	}

	public Options getOptions() {
		Options options = new Options();

		options.addOption(new Option("mn", "number", true,
				"number of specific monitor item type"));
		options.addOption(new Option("d", "definition", true,
				"generate definitions"));
		options.addOption(new Option("t", "type", true, "monitor item type"));
		options.addOption(new Option("n", "index", true, "monitor item index"));
		options.addOption(new Option("h", "high", true, "high limit"));
		options.addOption(new Option("l", "low", true, "low limit"));
		options.addOption(new Option("csv", "csv", false,
				"display the query in CSV format"));
		options.addOption(new Option("a", "all", false,
				"check all monitor items"));
		options.addOption(new Option("x", "exclude", true,
				"exclude monitor item(s) with indexes (separated by comma) specified"));
		options.addOption(new Option("reset", "reset", false,
				"reset chassis intrustion"));
		options.addOption(new Option("f", "filter", true,
				"0:do not filter,1:filter inactive items"));
		options.addOption(new Option("impl", false,
				"get internal implementation of health"));
		options.addOption(new Option("hl", "health", false,
		"get the monitor item's health"));
		options.addOption(new Option("of", "output_format", true,
		"get the monitor item's health"));
		
		return options;
	}

	/**
	 * Applies only when IPMI was set up. An empty sensor list passes, but a non-empty list with no
	 * monitored sensor throws; for example, three sensors all unmonitored throw, while one
	 * monitored sensor is enough.
	 */
	private static void verifyIpmiConfig() throws IpmiConfigInitializationException {
		if ( mSsmIPMI != null ) {
			boolean verifyResult = false;
			List<SensorBean> configList = mSsmIPMI.getIPMICfgList(); 
			for(SensorBean sb : configList) {
				if ( sb.isMonitored()){
					verifyResult = true;
					break;
				}
			}
			if ( configList.size() != 0 && !verifyResult ) {
				throw new IpmiConfigInitializationException("All monitor items were disable.");
			}
		}
	}
	
	private static void init() throws Exception {

		logger.warn("Inject SD5 Module");
		SysInfoNameEnum.inject(new Module[] { SD5InjectModule.get() });
		OSTypeEnum.inject(new Module[] { SD5InjectModule.get() });

		HWFactory.setIsCheckI2C(true);
		String modelName = HWFactory.getMBModel();

		System.out.println("==========================");
		System.out.println("Product model name = " + modelName);
		System.out.println("==========================");

		boolean isRedetectWithIPMIMode = HealthInfoConfigHelper
				.isRedetectWithIPMIMode();
		logger.info("The mother board is " + modelName);
		logger.debug("isRedetectWithIPMIMode={}", isRedetectWithIPMIMode);
		
		// IPMI setup runs when redetection is configured or the model is "SMC_IPMI_MB", and the
		// SDR cache file is deleted before the SsmIPMI object is obtained.
		if (isRedetectWithIPMIMode || modelName.equals("SMC_IPMI_MB") ) {
			try {
				FileUtil.delete(SsmIPMI.SDR_CACHE_FILEPATH);
				mSsmIPMI = MBObjectFactory.getSSMIPMI();
				boolean ipmiConfigExit = mSsmIPMI.ipmiConfigExist();
				mSsmIPMI.initIPMICfg();
				// The all-disabled check runs only when no IPMI config existed before initIPMICfg
				// and redetection mode is on.
				if ( !ipmiConfigExit && isRedetectWithIPMIMode )
					verifyIpmiConfig();
			} catch(IpmiConfigInitializationException e) {
				// Already the expected type, so it is rethrown unchanged; any other exception is
				// wrapped, so this block only ever throws IpmiConfigInitializationException.
				throw e;
			} catch (Exception e) {
				throw new IpmiConfigInitializationException(e);
			}
		}

		// Create native pruduct name cache.
		createNativeProductNameCache();

		mMBObj = MBObjectFactory.create(HealthInfoPlugin2.class
				.getClassLoader());

		startAutoRefresh();

		// initSuperD is skipped for the IPMI board model; every other model gets it after the
		// refresher has started.
		if ( !modelName.equals("SMC_IPMI_MB") ) {
			MBObjectFactory.initSuperD(HealthInfoPlugin2.class.getClassLoader(), modelName);
		}

		// A null object only logs a warning and leaves initMBErrorFlag true.
		if (null != mMBObj) {
			initMBErrorFlag = false;
			// I2C detection runs only when the board reports an I2C connector and the power-supply
			// access type is not AST1400.
			if (mMBObj.getI2CConnector()
					&& AbstractChipPower.getAccessType() != AbstractChipPower.PSUI2CAccessType.AST1400) {
				HWFactory.detectI2C();
			}
		} else {
			logger.warn("Can't create motherboard model object.");
		}
		startSensorConfigWatcher();
	}

	
	private IMonitorItem mMonitorItems = null;

	/**
	 * Returns false while init has failed. It reuses the cached DAO while that DAO has no error
	 * flag; otherwise it looks up "healthDao" again, so a DAO that entered an error state is
	 * replaced on the next call.
	 */
	private boolean initHealthDao() {
		if (initMBErrorFlag) {
			return false;
		}
		if (null != mMonitorItems && !mMonitorItems.isErrorFlag())
			return true;

		ServiceLocator.getInstance();
		mMonitorItems = (IMonitorItem) ServiceLocator.getService("healthDao");
		return (!mMonitorItems.isErrorFlag());
	}

	
	private static void createNativeProductNameCache() {

		logger.info("createNativeProductNameCache");
		MotherboardEntityInfoCache mbeInfoCache = new MotherboardEntityInfoCache();
		// Up to three attempts, with a 3000 ms sleep after every failed one including the last, so
		// a board that never reports a name costs about 9 seconds here.
		int maxTimes = 3;
		long sleepTime = 3000;
		int index = 0;
		String modelName = "";

		do {
			modelName = HWFactory.getNativeMBModel(); // Will return null if
														// there have be an
														// error.
			if (modelName != null && !modelName.isEmpty()) {
				break;
			}
			index++;
			ThreadUtil.sleep(sleepTime);
		} while (index < maxTimes);

		/***
		 * We already known the modelName will be null. NullPointerException
		 * will thrown if call trim() on modelName.
		 ***/
		modelName = (modelName == null) ? "" : modelName;
		modelName = modelName.trim();
		// A null or blank name is stored as an empty string under "motherboard" before the cache
		// is saved.
		mbeInfoCache.setProperty("motherboard", modelName);
		mbeInfoCache.save();
	}

	private static synchronized void setInitErrMsg(String aErrMsg) {
		initErrMsg = aErrMsg;
	}
	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {

		// Try reinitialization for RMC connceted IPMI.
		if (HealthInfoConfigHelper.isUseRmcpIPMI() && initMBErrorFlag) {
			// Only with RMCP IPMI is init retried on each call while initialization has failed.
			// Each retry reruns all of init, including starting the refresher and the watcher, and
			// success publishes the SsmIPMI to the agent under "ssmipmi".
			try {
				init();			
				aPEC.getAgent().setData("ssmipmi", mSsmIPMI);
			} catch (Exception e) {
				// Forces the flag back to true, because init may have cleared it before a later
				// step threw.
				initMBErrorFlag = true;
				setInitErrMsg("TMHealth2 plugin initialization error: " + e.getMessage());
			}
		}

		// Work proceeds only when initialization succeeded and a usable DAO is available;
		// otherwise the final CRITICAL result carries initErrMsg.
		if (!initMBErrorFlag && initHealthDao()) {
			Date enter = new Date();
			logger.debug("Health Info plugin enter time:{}", enter);

			CommandLine aCommandLine = aPEC.getCommandLine();
			IPluginState returnValue = null;

			if (aCommandLine.hasOption("csv")) {
				mCSV = true;
			}
			// -hl takes precedence over every other mode and returns directly; without -t the type
			// defaults to "a".
			if (aCommandLine.hasOption("hl")) {
				String typeArg = "a";
				if (aCommandLine.hasOption("t")) {
					typeArg = aCommandLine.getOptionValue("t").trim();
				}
				return  HealthInfoUtil.checkMonitorItemsReading(mMonitorItems, typeArg);
				
			}
			// The first mode present wins, in the order -mn, -a, -d, -reset, -t, -impl; for
			// example, -a and -d together run only the all-items check.
			if (aCommandLine.hasOption("mn")) {
				String typeArg = aCommandLine.getOptionValue("mn").trim();
				returnValue = HealthInfoUtil.getMonitorItemNumber(mMonitorItems,
						typeArg);

			} else if (aCommandLine.hasOption("a")) {
				String excludeIndex = null;
				String strFilter = aCommandLine.getOptionValue("f");
				boolean bFilterInactive = false;
				int iFilter = 0;
				// An -f value of 1 filters inactive items; any other number, non-numeric text or a
				// missing option means no filtering, so "-f yes" parses to 0.
				if (null != strFilter) {
					try {
						iFilter = Integer.parseInt(aCommandLine
								.getOptionValue("f"));
					} catch (NumberFormatException ex) {
						iFilter = 0;
					}
				}
				if (iFilter == 1) {
					bFilterInactive = true;
				}
				excludeIndex = aCommandLine.getOptionValue("x");
				String format = aCommandLine.getOptionValue("of");
				returnValue = HealthInfoUtil.checkAllInOne(mMonitorItems,
						excludeIndex, bFilterInactive);
				// Unless -of is json, output and perf data are joined as "output|\nperf" while the
				// exit code is kept.
				if ( !"json".equalsIgnoreCase(format) ) {
					String summary = StringUtil
					.apendStrings(new Object[] { returnValue.getOutputData(),
							"|\n", returnValue.getPerfData()});
					returnValue = new PluginStateImpl(returnValue
							.getExitCode(), summary);
				}
			} else if (aCommandLine.hasOption("d")) {
				// The -d value is trimmed and passed as the ip argument, and -f follows the same
				// rule here: only 1 enables filtering.
				String ip = aCommandLine.getOptionValue("d").trim();
				boolean bFilter = false;
				if (aCommandLine.hasOption("f")) {
					try {
						int iFilter = Integer.parseInt(aCommandLine
								.getOptionValue("f"));
						if (iFilter == 1) {
							bFilter = true;
						} else {
							bFilter = false;
						}
					} catch (NumberFormatException ex) {
						bFilter = false;
					}
				}
				returnValue = HealthInfoUtil.getDefinition(mMonitorItems, ip,
						bFilter);

			} else if (aCommandLine.hasOption("reset")) {
				returnValue = HealthInfoUtil.resetSwitch(mMonitorItems);
			} else {
				// -t needs -n. fillIndexHighLowArgs returns a non-null state when an argument is
				// missing or not numeric, and that state is returned unchanged.
				if (aCommandLine.hasOption("t")) {
					String typeArg = aCommandLine.getOptionValue("t").trim();
					IndexHighLow indexHighLow = new IndexHighLow();

					if (null != (returnValue = fillIndexHighLowArgs(
							aCommandLine, indexHighLow))) {
						return returnValue;
					}
					// Limits are used only when both -h and -l parsed; either one alone falls back
					// to the check without limits.
					if (null != indexHighLow.high
							&& null != indexHighLow.low) {
						return HealthInfoUtil.checkMonitorItem(mMonitorItems, typeArg,
								indexHighLow.index, indexHighLow.high,
								indexHighLow.low, mCSV);
					} else 
						return HealthInfoUtil.checkMonitorItem(mMonitorItems, typeArg,
								indexHighLow.index, mCSV);
				} else if (aCommandLine.hasOption("impl")) {
					// Reports only which backend is available, as the text "IPMI" or "TMHealth2".
					returnValue = new PluginStateImpl(ExitCodeEnum.OK,
							HealthInfoConfigHelper.isIPMIAvailable()?"IPMI":"TMHealth2");
				} else {
					returnValue = new PluginStateImpl(ExitCodeEnum.WARNING,
							"Option:{-a [-x]|-d|-t -n [-high -low]|-mn}");
				}
			}

			logger.debug("returnValue={}", returnValue);

			return returnValue;
		}

		return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Init failed: " + initErrMsg);
	}

	/**
	 * Fills the holder in place and returns null on success. The first failing check returns
	 * WARNING when -n is missing and UNKNOWN for a non-numeric value; for example "-n abc" gives
	 * UNKNOWN, while "-n 2 -h 90" succeeds with low left null.
	 */
	private IPluginState fillIndexHighLowArgs(CommandLine aCommandLine,
			IndexHighLow aIndexHighLow) {
		if (!aCommandLine.hasOption("n"))
			return new PluginStateImpl(ExitCodeEnum.WARNING,
					"Option:{-a [-x]|-d|-t -n [-high -low]|-mn}");
		if (null == (aIndexHighLow.index = StringUtil
				.getIntegerValue(aCommandLine.getOptionValue("n").trim())))
			return new PluginStateImpl(ExitCodeEnum.UNKNOWN,
					"Invalid option format. -n option '"
							+ aCommandLine.getOptionValue("n")
							+ "' must be numeric.");
		// The assignment sits inside the condition, so high is parsed only when the option is
		// present and otherwise stays null.
		if (aCommandLine.hasOption("high")
				&& null == (aIndexHighLow.high = StringUtil
						.getDoubleValue(aCommandLine.getOptionValue("high")
								.trim())))
			return new PluginStateImpl(ExitCodeEnum.UNKNOWN,
					"Invalid option format. -hl option '"
							+ aCommandLine.getOptionValue("high")
							+ "' must be numeric.");

		if (aCommandLine.hasOption("low")
				&& null == (aIndexHighLow.low = StringUtil
						.getDoubleValue(aCommandLine.getOptionValue("low")
								.trim())))
			return new PluginStateImpl(ExitCodeEnum.UNKNOWN,
					"Invalid option format. -ll option '"
							+ aCommandLine.getOptionValue("low")
							+ "' must be numeric.");
		return null;
	}

	/**
	 * Mutable holder that lets fillIndexHighLowArgs return a state while also passing back three
	 * parsed values; null means absent.
	 */
	private static class IndexHighLow {
		public Integer index = null;
		public Double high = null;
		public Double low = null;
	}


	@Override
	public void dispose() {
		// Stops the refresher thread started by init; because the refresher is static, this
		// affects every instance.
		mRefresher.stopReadingThread();
	}

	@Override
	public void preload(IPluginExecutionContext aPEC) {
		logger.debug("preload health2");
		// Existing agent entries for "MBObj" and "ssmipmi" are kept, while "MBExceptions" is set
		// on every preload to the same static list.
		if (null != mMBObj && null == aPEC.getAgent().getData("MBObj")) {
			aPEC.getAgent().setData("MBObj", mMBObj);
		}
		aPEC.getAgent().setData("MBExceptions", mMBExceptions);

		if (null != mSsmIPMI
				&& null == aPEC.getAgent().getData("ssmipmi")) {
			aPEC.getAgent().setData("ssmipmi", mSsmIPMI);
		}
		
		// The context class loader is switched to this plugin's loader before initAgentDao runs,
		// and it stays set afterwards.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		AgentDaoUtil.initAgentDao(aPEC);
	}

	private static void startAutoRefresh() {

		logger.info("Start reading refresh thread.");

		// The refresher is obtained for the current mMBObj, so init creates that object first; the
		// power-supply listener is added before the thread starts.
		mRefresher = MBAutoRefresher.getInstance(mMBObj);
		mRefresher.addListener(new DiagPowerSupplyListener());
		mRefresher.startReadingThread();

	}

	private static void startSensorConfigWatcher() {		
		mSensorConfigWatcher = new SensorConfigWatcher(mMBObj);
		mSensorConfigWatcher.start();
	}
	
	/**
	 * Generate Nagios format JOSN array. ALl definitions used by this plugin.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		// Returns null, not an empty list, when initialization failed or the DAO reports an error.
		if ( !initHealthDao() ) {
			return null;
		}
		
		List<JSONArray> pluginList = new ArrayList<JSONArray>();
		JSONArray actionJSON = null;
		// health_compare yields only the detailed definitions and health_all only the summary
		// template; any other name, including "ALL", yields both in that order.
		if (aActionName.equals("health_compare")) {
			actionJSON = HealthInfoUtil.getDefinitionJSON(mMonitorItems,
					null, true, aActionName);
			pluginList.add(actionJSON);
		} else if (aActionName.equals("health_all")) {
			actionJSON = getHealthAllConfig(aActionName);
			pluginList.add(actionJSON);
		}else {
			pluginList.add(HealthInfoUtil.getDefinitionJSON(mMonitorItems,
					null, true, aActionName));
			pluginList.add(getHealthAllConfig(aActionName));
		}
		return pluginList;
	}

	@SuppressWarnings("unchecked")
	private JSONArray getHealthAllConfig(String aActionName) {
		JSONArray healthAllDef = new JSONArray();
		JSONObject obj = new JSONObject();
		// The template falls back to "health_all" only when the action is exactly "ALL".
		obj.put("use", "ALL".equals(aActionName) ? "health_all":aActionName);
		obj.put("service_description", "Built-in Sensor Health");
		obj.put("check_command", "jcheck_builtin_sensor_health");
		healthAllDef.add(obj);
		return healthAllDef;
	}
	
	/**
	 * Returns the shared static object, which is null when init failed before creating it.
	 */
	public static IMotherboardObject getMotherboardObject(){
		return mMBObj;
	}
	
	public static List<Exception> getMBExceptionList() {
		return mMBExceptions;
	}
}
