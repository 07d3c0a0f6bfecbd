/*
 * Collects BIOS event logs on a Quartz schedule and answers plugin queries about them. preload
 * creates a scheduler and gives each enabled action with a positive interval its own repeating
 * job. Each job run loads the known-log table and the clear-support flag once, caches both in the
 * agent's shared data, and then syncs. A sync compares the current BIOS log lines with the table
 * and appends new lines, plus a cleared marker when the BIOS log was wiped, to a text file. The
 * plugin execute reads the same cached table, filters it by type and date, and reports the count.
 */
package com.velvera.ssm.agent.plugin.bioslog;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.SchedulerUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not run the same job detail twice at once, but preload builds one job detail per
 * action, so different actions can still overlap.
 */
@DisallowConcurrentExecution
public class BiosLogPlugin implements IPlugin, Job {

	private static Logger logger = LoggerFactory.getLogger(BiosLogPlugin.class);
	/**
	 * Properties file consulted by isClearSupported for the "isClearSupported" key.
	 */
	private static String BIOS_LOG_PROPERTY = "./config/bioslogs.properties";
	/**
	 * Persistent record of every synced log line, one per line; buildBiosLogTable rebuilds the
	 * table from it.
	 */
	private static String BIOS_LOG_FILE = "./config/bioslogs.txt";
	/**
	 * Agent data key under which the shared, insertion-ordered log table is cached.
	 */
	private static String BIOS_LOG_KEY = "BIOS_LOG";
	/**
	 * Agent data key for the cached Boolean clear-support flag.
	 */
	private static String SYNC_MODE = "SYNC_MODE";
	private Scheduler mScheduler = null;
	/**
	 * Set per call: from the job data map on scheduled runs, and from the argument on plugin
	 * queries.
	 */
	private IPluginExecutionContext mPEC = null;

	/* (non-Javadoc)
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	@Override
	public void execute(JobExecutionContext aJobExecutionContext) throws JobExecutionException {// NOSONAR // fix this code smell, or remove this suppression
		JobDetail jobDetail = aJobExecutionContext.getJobDetail();
		JobDataMap dataMap = jobDetail.getJobDataMap();
		// This is the context preload stored for the job; it wraps the plugin's agent, so data set
		// here is visible to later plugin execute calls.
		mPEC = (IPluginExecutionContext)dataMap.get(IPluginExecutionContext.class.getName());

		@SuppressWarnings("unchecked")
		Map<String, DMIEventLog> biosLogTable = (Map<String, DMIEventLog>)mPEC.getAgent().getData(BIOS_LOG_KEY);
		Object isClearSupported = mPEC.getAgent().getData(SYNC_MODE);

		// Only the first run reads the file; later runs and queries share this same map, which
		// syncBiosLog mutates in place.
		if(null == biosLogTable) {
			biosLogTable = buildBiosLogTable();
			mPEC.getAgent().setData(BIOS_LOG_KEY, biosLogTable);
		}

		if(null == isClearSupported) {
			isClearSupported = isClearSupported();
			mPEC.getAgent().setData(SYNC_MODE, (Boolean)isClearSupported);
		}

		syncBiosLog(biosLogTable, (boolean)isClearSupported);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.model.plugin.IPlugin#execute(com.velvera.ssm.model.plugin.IPluginExecutionContext)
	 */
	@Override
	public IPluginState execute(IPluginExecutionContext aPEC) {
		mPEC = aPEC;
		IPluginState status = null;
		LogErrorTypeEnum logType = LogErrorTypeEnum.NULL;
		String timeRange = "*";
		Map<String, DMIEventLog> biosLogTable = null;

		// The table only exists after a scheduled run has happened, so until then queries report a
		// critical state instead of a count.
		if(null == mPEC.getAgent().getData(BIOS_LOG_KEY))
			//init error status for the bios log table is not initialized
			return new PluginStateImpl(ExitCodeEnum.CRITICAL, "BIOS table initialization error.");

		biosLogTable = (Map<String, DMIEventLog>)mPEC.getAgent().getData(BIOS_LOG_KEY);
		// If no run has cached the flag yet, clearing is assumed to be supported.
		boolean isClearSupported = (null != mPEC.getAgent().getData(SYNC_MODE)) ? (boolean)mPEC.getAgent().getData(SYNC_MODE) : true;
		CommandLine cl = mPEC.getCommandLine();

		// The -t value is parsed as an int; non-numeric input becomes -1 through strToInt.
		if (cl.hasOption('t')) {
			logType = LogErrorTypeEnum.valueOf(strToInt(cl.getOptionValue('t')));
		}
		if (cl.hasOption('d')) {
			timeRange = cl.getOptionValue('d');
		}
		// Clearing returns at once and ignores -t and -d; it only appends a marker to the file and
		// leaves the in-memory table untouched.
		if (cl.hasOption('c')) {
			return clearLog(isClearSupported);
		}

		// perform calculation here
		List<DMIEventLog> biosLogs = new ArrayList<>();
		// The values are copied into a list in table insertion order, because the manager filters
		// lists.
		biosLogs.addAll(biosLogTable.values());
		List<DMIEventLog> logsByType = DMIEventLogMgr.getInstance().getDMIEventLogByType(biosLogs, logType);
		List<DMIEventLog> logsByDates = null;

		// -d expects "MM/dd/yyyy-MM/dd/yyyy"; splitting on "-" must yield exactly two parts.
		// Otherwise, or if either part fails to parse, the date filter is skipped and the
		// type-filtered list is counted instead.
		if(!timeRange.equals("*")) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			String[] range = timeRange.split("-"); //NOSONAR // fix this code smell, or remove this suppression

			if(2==range.length) {
				Date beginDate = null;
				Date endDate = null;
				try {
					beginDate = sdf.parse(range[0].trim());
					endDate = sdf.parse(range[1].trim());
				} catch (ParseException e) {
					logger.warn("", e);
				}
				if(null != beginDate && null != endDate)
					logsByDates = DMIEventLogMgr.getInstance().getDMIEventLogByDateRange(logsByType, beginDate, endDate);
			}
		}
		// A date filter that ran counts its own result even when empty. For example, 3 logs match
		// the type but none fall in the range, so the count is 0 and the state is OK. Any count
		// above zero gives a critical state.
		int logCount = (logsByDates == null) ? logsByType.size() : logsByDates.size();
		if(0==logCount) {
			//ok status
			status = new PluginStateImpl(ExitCodeEnum.OK, "Total number of bios logs is 0");
		} else {
			//critical status
			status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Total number of bios logs is "+logCount+".");
		}

		return status;
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.model.plugin.IPlugin#getOptions()
	 */
	@Override
	public Options getOptions() {

		Options options = new Options();
		// The type argument must be an integer code; see strToInt.
		options.addOption("t", "type", true, "The Type of BIOS Log(s)");
		options.addOption("d", "date", true, "The Time Range of BIOS Log(s)");
		options.addOption("c", "clear", false, "Clear BIOS Log(s)");
		return options;

	}

	/**
	 * Three cases end early: the source returned null, the BIOS log is empty after holding entries
	 * (treated as cleared), or it is empty with nothing to record. Otherwise new lines go into the
	 * table and are appended to the file.
	 */
	private synchronized void syncBiosLog(Map<String, DMIEventLog> aBiosLogTable, boolean aIsClearSupported) {
		int newLogCnt = 0;
		// This count is taken before any insert, so it says whether the table had history before
		// this sync.
		int oldLogCnt = aBiosLogTable.keySet().size();
		// Checking whether the last entry is a cleared marker stops a second empty read from
		// writing another marker.
		boolean isAlreadyCleared = isAlreadyCleared(aBiosLogTable);
		String currentLogs = getCurrentBiosLogs();

		if(null == currentLogs) {	// 	/* Error Log is not supported. */
			logger.info("There is {} bios log added at {}", newLogCnt, DateUtil.toDateTimeString(new Date()));
			return;
		} else if("".equals(currentLogs.trim()) && 0 != oldLogCnt && !isAlreadyCleared) {	// if logs were cleared in BIOS
			// The trimmed marker line also becomes a table key, so isAlreadyCleared sees it on the
			// next run. When clearing is unsupported, the marker is empty, nothing is written or
			// stored, and each later empty read comes back to this branch.
			String clearLine = addClearLog(aIsClearSupported).trim();
			clearLog(aIsClearSupported);
			DMIEventLog clearEvent = aIsClearSupported ? DMIEventLogMgr.getInstance().createDMIEventLog(clearLine) : null;
			if(null != clearEvent)
				aBiosLogTable.put(clearLine, clearEvent);
			return;
		} else if("".equals(currentLogs.trim())){ 	// if logs are clear already
			logger.info("There is {} bios log added at {}", newLogCnt, DateUtil.toDateTimeString(new Date()));
			return;
		}

		// Each raw line is its table key, so a line identical to one already recorded is skipped.
		// Lines that createDMIEventLog rejects are neither stored nor written.
		String[] logs = currentLogs.split("\n");
		logger.info("Total number of bios logs is {} ", logs.length);
		StringBuilder sb = new StringBuilder();

		for(String log:logs) {
			if(aBiosLogTable.containsKey(log) || log.equals(""))	// if log is already exist in the biosLogTable
				continue;
			else {
				DMIEventLog eventLog = DMIEventLogMgr.getInstance().createDMIEventLog(log);
				if(null != eventLog)
				{
					aBiosLogTable.put(log, eventLog);
					sb.append(log).append("\n");
					newLogCnt++;
				}
			}
		}
		logger.debug("current logs size = {}", logs.length);
		logger.debug("new logs size = {}", newLogCnt);
		logger.debug("old logs size = {}", oldLogCnt);

		StringBuilder content = new StringBuilder();
		// All current lines are new while the table held unmarked history, which means the BIOS
		// log was replaced between syncs. For example, the table holds 5 entries and the BIOS now
		// reports 2 unknown lines: newLogCnt is 2, which equals 2, so a marker precedes them in
		// the file. With one known line, newLogCnt is 1, and only the new line is appended.
		if(newLogCnt == logs.length && 0 != oldLogCnt && !isAlreadyCleared) {	/* log is already clear */
			content.append(addClearLog(aIsClearSupported))						/* add logCLEARED */
			.append(sb);
		}else {
			content.append(sb);
		}
		try {
			// The whole file is rewritten as the old content, trimmed and ending in one newline,
			// followed by the new content; a missing file starts empty.
			String orignial = "";
			if(FileUtil.isExist(BIOS_LOG_FILE))
				orignial = FileUtil.getContent(new File(BIOS_LOG_FILE)).trim() + "\n";
			FileUtil.create(orignial + content.toString(), BIOS_LOG_FILE);
			if(newLogCnt <= 1)
				logger.info("There is {} bios log added at {}", newLogCnt, DateUtil.toDateTimeString(new Date()));	// <=1 instead of ==1 if newLogCnt == 0
			else
				logger.info("There are {} bios logs added at {}", newLogCnt, DateUtil.toDateTimeString(new Date()));
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Fails to synchronize bios from BIOS to file.");
		}

	}

	/**
	 * When clearing is unsupported, the result is OK with an explanatory message rather than a
	 * failure.
	 */
	private IPluginState clearLog(boolean aIsClearSupported) {
		IPluginState status = null;
		if(aIsClearSupported) {
			try {
				String orignial = "";
				if(FileUtil.isExist(BIOS_LOG_FILE))
					orignial = FileUtil.getContent(new File(BIOS_LOG_FILE)).trim() + "\n";
				FileUtil.create(orignial + addClearLog(aIsClearSupported), BIOS_LOG_FILE);
				logger.info("Clear bios log(s) successfully.");
				status = new PluginStateImpl(ExitCodeEnum.OK, "Clear bios log(s) successfully.");
			} catch (IOException ioe) {
				logger.error("Fails to clear bios log(s).");
				status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Fails to clear bios log(s).");
			}
		} else {
			logger.info("Clear bios log(s) is not supported."); //NOSONAR // fix this code smell, or remove this suppression
			status = new PluginStateImpl(ExitCodeEnum.OK, "Clear bios log(s) is not supported.");
		}
		return status;
	}

	/**
	 * Builds "date,time,<cleared type name>\n" by turning DateUtil's space between date and time
	 * into a comma, matching the comma-separated layout of the synced lines. Returns an empty
	 * string when unsupported, so callers that write it add nothing.
	 */
	private String addClearLog(boolean aIsClearSupported) {
		StringBuilder sb = new StringBuilder();
		if(aIsClearSupported) {
			sb.append(DateUtil.toDateTimeString(new Date()).replace(" ", ","));				/* log Date */
			sb.append(",");
			sb.append(LogErrorTypeEnum.SSM_LOG_CLEARED.getFullName());	/* LogCleared */
			sb.append("\n");
		}
		return sb.toString();
	}

	/* get last log key, and check if the last log errorType is LogCleared */
	private boolean isAlreadyCleared(Map<String, DMIEventLog> aBiosLogTable) {
		// The table is a LinkedHashMap, so the last key in this copy is the most recently inserted
		// entry. An empty table counts as not cleared.
		List<Object> keyList = Arrays.asList(aBiosLogTable.keySet().toArray());
		if(0 == keyList.size())
			return false;

		String key = (String)keyList.get(keyList.size() - 1);
		return aBiosLogTable.get(key).getLogErrorTypeEnum() == LogErrorTypeEnum.SSM_LOG_CLEARED? true : false;
	}

	private Map<String, DMIEventLog> buildBiosLogTable() {
		logger.info("Building biosLog table...");
		// LinkedHashMap keeps file order, which isAlreadyCleared relies on; duplicate lines in the
		// file collapse to one key.
		Map<String, DMIEventLog> mBIOSLogTable = new LinkedHashMap<String, DMIEventLog>();
		String logContent = "";
		File f = new File(BIOS_LOG_FILE);
		// A missing file or a read error yields an empty or partial table rather than an
		// exception.
		if(!f.exists()) {
			logger.info("Not found bios log:{}", BIOS_LOG_FILE);
			return mBIOSLogTable;
		}
		try {
			logContent = FileUtil.getContent(f);
			String[] logs = logContent.toString().split("\n");

			for(String log:logs) {
				DMIEventLog eventLog = DMIEventLogMgr.getInstance().createDMIEventLog(log);
				if(null != eventLog)
					mBIOSLogTable.put(log, eventLog);
			}
		} catch (FileNotFoundException e) {
			logger.warn("", e);
		} catch (IOException e) {
			logger.warn("", e);
		}
		if(mBIOSLogTable.size() <= 1)	//<=1 instead of ==1 if mBIOSLogTable.size() == 0
			logger.info("There is {} bios log initially.", mBIOSLogTable.size());
		else
			logger.info("There are {} bios logs initially.", mBIOSLogTable.size());
		return mBIOSLogTable;
	}

	/**
	 * A null from the data source becomes an empty string, which syncBiosLog then treats as an
	 * empty BIOS log.
	 */
	private String getCurrentBiosLogs() {
		StringBuilder result = new StringBuilder();
		ILogDataSource ds = new DMIEventLogDS();
		String logs = ds.getLogs();
		if (null != logs)
			result.append(logs);
		return result.toString();
	}

	/**
	 * Unparsable input is logged and returns -1.
	 */
	private static int strToInt(String aStr) {
		int result = -1;
		try {
			result = Integer.parseInt(aStr);
		}
		catch (NumberFormatException e) {
			logger.error("Incorrect command line arguments supplied: type = " +aStr , e.getMessage()); //NOSONAR // fix this code smell, or remove this suppression
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.model.plugin.IPlugin#preload(com.velvera.ssm.model.plugin.IPluginExecutionContext)
	 */
	@Override
	public void preload(IPluginExecutionContext aPEC) {
		String currentPluginName = "bios_log_plugin";
		IPluginObject currentPluginObject = aPEC.getPlugin(currentPluginName);
		// Throws NullPointerException before any scheduler exists if no plugin of this name is
		// registered.
		Objects.requireNonNull(currentPluginObject);

		try {
            mScheduler = SchedulerUtil.newScheduler("bios_log_check_scheduler", 1);

            for (IActionObject obj : currentPluginObject.getActions()) {
                logger.info("check action {}", obj.getActionName());
                // Each qualifying action gets a job detail named after the action and a trigger
                // that fires now and then every interval seconds. A duplicate action name makes
                // Quartz's scheduleJob throw, and the catch then shuts down the whole scheduler.
                if (Boolean.TRUE.equals(obj.getEnabled())
                        && obj.getCheckInterval() > 0) {
                    // A fresh context per job, wrapping the same agent, so the cached table and
                    // flag are shared across jobs and queries.
                    PluginExecutionContextImp imp = new PluginExecutionContextImp(aPEC.getAgent());
                    
					JobDetail jobDetail = JobBuilder.newJob(BiosLogPlugin.class)
							.withIdentity(obj.getActionName(), Scheduler.DEFAULT_GROUP)
							.build();

                    // Job.execute reads the context back under this same key.
                    jobDetail.getJobDataMap().put(IPluginExecutionContext.class.getName(), imp);

                    Trigger trigger = TriggerBuilder
                            .newTrigger()
                            .withIdentity(obj.getActionName() + "_trigger")
                            .startNow()
                            .withSchedule(SimpleScheduleBuilder
                                    .simpleSchedule()
                                    .withIntervalInSeconds(obj.getCheckInterval())
                                    .repeatForever())
                            .build();

                    mScheduler.scheduleJob(jobDetail, trigger);
                }
            }
            // The scheduler starts only after every job is registered, and it still starts if no
            // action qualified.
            mScheduler.start();

		} catch(SchedulerException e) {
            logger.error("Fails to initialize BiosLog plugin scheduler.", e);
            SchedulerUtil.shutdownAndIgnoringException(mScheduler);
		}
	}

	@Override
	public void dispose() {
		SchedulerUtil.shutdownAndIgnoringException(mScheduler);
	}

	public Scheduler getScheduler() {
		return mScheduler;
	}

	/**
	 * Defaults to true; a property value other than "true" (ignoring case) gives false, and a
	 * missing file or read error keeps the default.
	 */
	private Boolean isClearSupported() {
		Boolean isClearSupported = true;

		try {
			String isClearSupportedStr = FileUtil.getRemotePropertyValue(BIOS_LOG_PROPERTY, "isClearSupported");
			if(null != isClearSupportedStr)
				isClearSupported = Boolean.parseBoolean(isClearSupportedStr);
		} catch (FileNotFoundException fnfe) {
			logger.warn("File: {} is not found.", BIOS_LOG_PROPERTY);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isClearSupported;
	}
}
