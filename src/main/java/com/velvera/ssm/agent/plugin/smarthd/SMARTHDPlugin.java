/*
 * Monitors physical disk SMART health in two ways: as an on-demand plugin check that refreshes or
 * reads a storage cache and returns a plugin state, and as a Quartz job that preload schedules for
 * each enabled action with a positive interval. Each scheduled run dispatches on the job key name:
 * one name rewrites the cache, the other builds the disk list, reads each disk's status and
 * compares it with the state kept in the job's DiskStatusMap. State changes go to failure or
 * recovery listeners whose class names come from the properties file, which getDisks reloads on
 * each check.
 */
package com.velvera.ssm.agent.plugin.smarthd;

import com.velvera.ssm.agent.plugin.systeminfo.SSMSystemInfo;
import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.SchedulerUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.storage.bean.DeviceBean;
import com.velvera.ssm.dao.storage.enu.SMARTStatusEnum;
import com.velvera.ssm.dao.storage.util.StorageUtil;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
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
 * Quartz does not run two executions of the same job key concurrently, so one action's
 * DiskStatusMap is not read and updated by overlapping runs.
 */
@DisallowConcurrentExecution
public class SMARTHDPlugin implements IPlugin, Job {
    private static Logger logger = LoggerFactory.getLogger(SMARTHDPlugin.class);
    /**
     * Created by preload and shut down by dispose, or by preload itself when scheduling fails.
     */
    private Scheduler mScheduler = null;
    /**
     * Relative to the working directory and read again on every loadConfiguration call.
     */
    private static String SMARTHD_PROPERTY = "./config/smarthd.properties";
    /**
     * Filled by loadConfiguration from semicolon-separated class names; the lists are only
     * appended to, never cleared.
     */
    private List<ILogListener> mFailureObserverList = new ArrayList<ILogListener>();
    private List<ILogListener> mRecoveryObserverList = new ArrayList<ILogListener>();
    private IStorageInfo mStorageInfo = null;
    /**
     * Set from the isDebug property; when true, checkDiskStatus replaces real states with
     * generated ones.
     */
    private boolean mIsDebug = false;
    /**
     * Filled by getDisks on Linux and read by checkDiskStatus and getDeviceBeanBySlot, so getDisks
     * must run first on the same instance; it is empty until then.
     */
    private List<DeviceBean> mAllDisks = new ArrayList<DeviceBean>();

    /**
     * Each option takes a value; execute parses q and s as integers and only tests whether cache
     * is present, and r is not read here.
     */
    public Options getOptions() {
        Options options = new Options();
        options.addOption(new Option("q", "pdq", true, "Check physical disk quantity"));
        options.addOption(new Option("s", "smart", true, "Check SMART overall-health"));
        options.addOption(new Option("r", "raid", true, "Check raid status"));
        options.addOption(new Option("cache", "cache", true, "Read disk information from cache"));
        return options;
    }

    /**
     * Returns null when no context is given, although mStorageInfo is still fetched first.
     */
    public IPluginState execute(IPluginExecutionContext aPEC) {
        IPluginState pluginState = null;
        mStorageInfo = AgentDaoUtil.getStorageDao();
        if (aPEC == null) {
            return pluginState;
        }

        CommandLine cl = aPEC.getCommandLine();
        logger.debug("Starting getting smart hd info...");
        int hdCount = -1;
        int isSmartReady = 1;

        // A missing or non-numeric q value makes parseInt throw, which leaves the count at -1; s
        // falls back to 1 in the same way.
        try {
            hdCount = Integer.parseInt(cl.getOptionValue("q"));
        } catch (Exception e) {
            hdCount = -1;
        }

        try {
            isSmartReady = Integer.parseInt(cl.getOptionValue("s"));
        } catch (Exception e) {
            isSmartReady = 1;
        }

        // Only an s value of exactly 1 counts as enabled; for example, s=0 and s=2 both disable
        // the SMART check.
        boolean isSmartEnable = true;
        if (isSmartReady != 1) {
            isSmartEnable = false;
        }

        logger.debug("smart_plugin hdCount = {}", hdCount);
        logger.debug("smart_plugin isSmartReady = {}", isSmartReady);

        SMARTHardDrive smarthd = new SMARTHardDrive();
        // Without the cache option the cache is rewritten first, so the read below sees fresh
        // data; with it, whatever the last write left is used.
        if (!cl.hasOption("cache")) {
            smarthd.writeStorageAllinOneToCache();
        }

        pluginState = smarthd.readStorageAllinOneFromCache(mStorageInfo, hdCount, isSmartEnable);
        return pluginState;
    }

    public void preload(IPluginExecutionContext aPEC)
    {
        // A failed cache warm-up is only logged, so the scheduling below still runs.
        try {
            logger.debug("Enter Init smart cache");
            SMARTHardDrive smarthd = new SMARTHardDrive();
            smarthd.writeStorageAllinOneToCache();
            logger.debug("After Init smart cache");
        } catch (Exception e) {
            logger.warn("Init snart cache failed.");
        }

        try {
            final String currentPluginName = "smart_plugin";
            IPluginObject currentPluginObject = aPEC.getPlugin(currentPluginName);
            // Throws NullPointerException when the agent has no smart_plugin entry; that is not a
            // SchedulerException, so it leaves this method without a scheduler shutdown.
            Objects.requireNonNull(currentPluginObject);

            mScheduler = SchedulerUtil.newScheduler("smarthd_check_scheduler", 1);
            for(IActionObject obj : currentPluginObject.getActions()) {
                logger.debug("check action {}", obj.getActionName());

                // Actions that are disabled, have a null enabled flag, or have a zero or negative
                // interval get no job.
                if (Boolean.TRUE.equals(obj.getEnabled())
                        && obj.getCheckInterval() > 0) {

                    PluginExecutionContextImp imp = new PluginExecutionContextImp(aPEC.getAgent());
                    // With Quartz's default job factory each firing gets a fresh SMARTHDPlugin, so
                    // state that must survive between runs lives in the job data map; the job name
                    // is the action name that execute(JobExecutionContext) dispatches on.
                    JobDetail jobDetail = JobBuilder.newJob(SMARTHDPlugin.class).
                            withIdentity(obj.getActionName(), "DEFAULT").build();
                    jobDetail.getJobDataMap().put(IPluginExecutionContext.class.getName(), imp);
                    // This empty map holds each disk's last state for this action; checkDiskStatus
                    // reads and updates it in place.
                    jobDetail.getJobDataMap().put("DiskStatusMap", new LinkedHashMap<String, ExitCodeEnum>());

                    // Fires immediately, then every checkInterval seconds until the scheduler
                    // shuts down; an interval of 300, for example, runs the check every five
                    // minutes.
                    Trigger trigger = TriggerBuilder.newTrigger().
                            withIdentity(obj.getActionName() + "_trigger").startNow()
                            .withSchedule(SimpleScheduleBuilder.simpleSchedule().
                                    withIntervalInSeconds(obj.getCheckInterval()).repeatForever())
                            .build();
                    mScheduler.scheduleJob(jobDetail, trigger);
                }
            }

            // The scheduler starts only after every qualifying job has been added.
            mScheduler.start();
        } catch (SchedulerException e) {
            logger.error("Fails to initialize SMARTHD Check plugin scheduler.", e);
            SchedulerUtil.shutdownAndIgnoringException(mScheduler);
        }
    }

    public void dispose()
    {
        SchedulerUtil.shutdownAndIgnoringException(mScheduler);
    }

    /**
     * The action name is ignored. For 4 physical disks with smartctl ready, the command becomes
     * jcheck_smart_health!4!1. On SysInfoException the returned list is empty.
     */
    @Override
    public List<JSONArray> getConfigArray(String actionName)
    {
        List<JSONArray> pluginList = new ArrayList<JSONArray>();

        try{
            List<Map<String, String>> rows = StorageUtil.getAllPhysicalDisk();
            JSONArray ja = new JSONArray();
            int hdCount = rows.size();

            SMARTHardDrive smarthd = new SMARTHardDrive();
            int isSmartEnable = smarthd.isSmartCtlReady() ? 1 : 0;

            JSONObject sensor = new JSONObject();
            sensor.put("use", "storage_health");
            sensor.put("service_description", "Storage health");
            sensor.put("check_command", "jcheck_smart_health!" + hdCount + "!" + isSmartEnable);

            ja.add(sensor);
            pluginList.add(ja);
        } catch (SysInfoException e) {
            logger.error("Get Physical Disk Error :" + e);
        }

        return pluginList;
    }

    /**
     * Each listener class is loaded by name and created through its no-argument constructor. A
     * name that cannot be loaded or created is logged and skipped, and the rest are still added. A
     * missing file is only logged, which leaves the lists and the debug flag unchanged.
     */
    private void loadConfiguration() {
        try {
            String failureListeners = FileUtil.getRemotePropertyValue(SMARTHD_PROPERTY, "failureListener");
            String recoveryListeners = FileUtil.getRemotePropertyValue(SMARTHD_PROPERTY, "recoveryListener");
            String isDebug = FileUtil.getRemotePropertyValue(SMARTHD_PROPERTY, "isDebug");

            Class<?> oclass = null;
            // For example, failureListener=a.B;c.D yields two listeners, which
            // notifyFailureObservers calls in that order.
            String[] faulireObservers = failureListeners.split(";");
            for (String observer : faulireObservers) {
                try {
                    oclass = Class.forName(observer);
                    mFailureObserverList.add((ILogListener) oclass.newInstance());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    logger.error("SMARTHDPlugin: Class Not Found, exception: {}", e.getMessage());
                } catch (InstantiationException e) {
                    logger.error("SMARTHDPlugin: Instantiation Error, exception: {}", e.getMessage());
                } catch (IllegalAccessException e) {
                    logger.error("SMARTHDPlugin: Illegal Access, exception: {}", e.getMessage());
                }
            }

            String[] recoveryObservers = recoveryListeners.split(";");
            for (String observer : recoveryObservers) {
                try {
                    oclass = Class.forName(observer);
                    mRecoveryObserverList.add((ILogListener) oclass.newInstance());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    logger.error("SMARTHDPlugin: Class Not Found, exception: {}", e.getMessage());
                } catch (InstantiationException e) {
                    logger.error("SMARTHDPlugin: Instantiation Error, exception: {}", e.getMessage());
                } catch (IllegalAccessException e) {
                    logger.error("SMARTHDPlugin: Illegal Access, exception: {}", e.getMessage());
                }
            }

            if (null != isDebug) {
                try {
                    // parseBoolean gives true only for the text true in any letter case; any other
                    // text gives false.
                    mIsDebug = Boolean.parseBoolean(isDebug);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException fnfe) {
            logger.warn("File: {} is not found.", SMARTHD_PROPERTY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Linux the list holds slot numbers as text, taken from devices in enclosure 1 that have a
     * SMART index. When no device info was found, or on other platforms, it falls back to the
     * system info disk list: disk names on Linux, or pd0, pd1 and so on elsewhere.
     */
    private List<String> getDisks() {
        loadConfiguration();
        List<String> disks = new ArrayList<String>();
        if (PlatformUtil.isLinux()) {
            SMARTHardDrive smarthd = new SMARTHardDrive();
            mAllDisks = smarthd.getAllDeviceInfo();
            /* Construct the physical disk list */
            for (DeviceBean device : mAllDisks) {
                if (1 == device.getEnclosure() &&
                        null != device.getSmartIndex()) {
                    disks.add(String.valueOf(device.getSlot()));
                }
            }
        } 

        // The fallback depends on mAllDisks being empty, not on the filtered list, so on Linux
        // devices that exist but all fail the filter give an empty disk list.
        if (0 == mAllDisks.size()) {
            SSMSystemInfo allSystemInfo = new SSMSystemInfo();
            String str = allSystemInfo.getSystemInfoByElementValue(SysInfoNameEnum.disk);
            JSONArray rows = (JSONArray) JSONValue.parse(str);
            for (int i = 0; i < rows.size(); i++) {
                JSONObject obj = (JSONObject) rows.get(i);
                if (PlatformUtil.isLinux()) {
                    disks.add(obj.get("Name").toString());
                } else {
                    disks.add("pd" + i);
                }
            }
        }

        return disks;
    }

    /**
     * The index passed to listeners is the 1-based position in aDiskList, not a slot: for the list
     * 0, 3, 5, disk 5 is reported as 3. It is incremented on every path, including skipped disks,
     * so positions stay aligned.
     */
    private void checkDiskStatus(List<String> aDiskList, LinkedHashMap<String, ExitCodeEnum> aPrevStatusMap, 
            LinkedHashMap<String, Boolean> aCurrentCheckMap) {
        SMARTHardDrive smarthd = new SMARTHardDrive();
        int i = 1;
        int status = -1;
        ExitCodeEnum previousState;
        ExitCodeEnum currentState;
        logger.info("Disk Status Map count = {}", aPrevStatusMap.size());

        for (String diskName : aDiskList) {
            // The slot lookup is used only when getDisks found Linux device info, because only
            // then are list entries slot numbers; otherwise the entry is passed on as a disk name.
            if (0 != mAllDisks.size() &&
                    PlatformUtil.isLinux()) {
                DeviceBean device = getDeviceBeanBySlot(diskName);
                if (null != device) {
                    status = smarthd.getSMARTStatus(device.getSmartIndex()).getValue();
                } else {
                    status = SMARTStatusEnum.UNAVAILABLE.getValue();
                    logger.warn("Warn: Disk {} does not exist.", diskName);
                }
            } else {
                status = smarthd.getSMARTStatus(diskName).getValue();
            }
            logger.info("disk name = {}", diskName);
            logger.info("disk status = {}", SMARTStatusEnum.valueOf(status));
            // States are compared below as ExitCodeEnum values built from the numeric SMART
            // status.
            currentState = ExitCodeEnum.valueOf(status);

            /* create virtual failure case to check */
            if (mIsDebug) {
                // When the millisecond clock is a multiple of 5, roughly one run in five, the
                // state is CRITICAL; otherwise it is OK, which exercises both failure and recovery
                // notifications.
                if ((new Date().getTime() % 5) == 0) {
                    currentState = ExitCodeEnum.CRITICAL;
                } else {
                    currentState = ExitCodeEnum.OK;
                }
                logger.info("disk fake status = {}", currentState);
            }

            if (!aPrevStatusMap.containsKey(diskName)) {
                /* first state for this disk; a NULL state is not recorded */
                if (currentState.equals(ExitCodeEnum.NULL)) {
                    i++;
                    continue;
                }
                aPrevStatusMap.put(diskName, currentState);
                aCurrentCheckMap.put(diskName, true);

                /* To notify observer when first time to put */
                if (ExitCodeEnum.CRITICAL == currentState) {
                    notifyFailureObservers(i);
                }
            } else {
                previousState = aPrevStatusMap.get(diskName);
                logger.info("item name: " + diskName + " has previous state: " + previousState + " and current state: "
                        + currentState);
                // Removing before putting moves the disk to the end of the LinkedHashMap order,
                // since put on an existing key keeps its old position.
                aCurrentCheckMap.remove(diskName);
                aCurrentCheckMap.put(diskName, true);

                // An unchanged state notifies nobody, so a disk that stays CRITICAL is reported
                // once rather than on every run.
                if (currentState == previousState) {
                    i++;
                    continue;
                }

                // A change to OK is a recovery, and any change away from OK, including to NULL or
                // between two non-OK states, is a failure; exactly one of the two fires.
                if (ExitCodeEnum.OK == currentState) {
                    notifyRecoveryObservers(i);
                }

                if (ExitCodeEnum.OK != currentState) {
                    notifyFailureObservers(i);
                }

                // The new state becomes the baseline for the next run, again moved to the end of
                // the map order.
                aPrevStatusMap.remove(diskName);
                aPrevStatusMap.put(diskName, currentState);
            }
            i++;
        }
    }

    /**
     * Every previously recorded disk starts as false; checkDiskStatus sets true for each disk seen
     * this run, so entries left false are disks recorded earlier but absent from the current list.
     */
    private LinkedHashMap<String, Boolean> initCheckMap(LinkedHashMap<String, ExitCodeEnum> aPrevStatusMap) {
        LinkedHashMap<String, Boolean> prevCheckMap = new LinkedHashMap<String, Boolean>();
        Iterator<String> keySet = aPrevStatusMap.keySet().iterator();
        String diskName = null;
        while (keySet.hasNext()) {
            diskName = keySet.next();
            prevCheckMap.put(diskName, false);
        }
        return prevCheckMap;
    }

    /**
     * Dispatches on the job name set in preload: smart_check_cache only rewrites the storage
     * cache, smart_check runs the state comparison, and any other action name does nothing.
     */
    public void execute(JobExecutionContext aJobExecutionContext) throws JobExecutionException
    {
        JobDetail jobDetail = aJobExecutionContext.getJobDetail();
        if (jobDetail.getKey().getName().equals("smart_check_cache")) {
                SMARTHardDrive smarthd = new SMARTHardDrive();
                smarthd.writeStorageAllinOneToCache();
        } else if (jobDetail.getKey().getName().equals("smart_check")) {
                // getDisks must run first: it reloads the listener configuration and fills the
                // mAllDisks that checkDiskStatus relies on.
                List<String> diskList = getDisks();
                // The map placed in the job data by preload, holding states recorded by earlier
                // runs of this action.
                LinkedHashMap<String, ExitCodeEnum> prevStatusMap = (LinkedHashMap<String, ExitCodeEnum>) jobDetail.getJobDataMap().get("DiskStatusMap");
                LinkedHashMap<String, Boolean> currentCheckMap = initCheckMap(prevStatusMap);

                logger.info("Disk count = {}", diskList.size());
                logger.debug("DiskStatusMap count = {}", prevStatusMap.size());

                checkDiskStatus(diskList, prevStatusMap, currentCheckMap);
        }
    }

    /**
     * Each listener receives the disk's 1-based list position; an exception from one listener is
     * logged and the remaining listeners still run.
     */
    private void notifyFailureObservers(int aHDDIndex) {
        for (ILogListener observer : mFailureObserverList) {
            try {
                observer.log(aHDDIndex);
                logger.info("Failure: an IPMI SEL record of disk {} is added to BMC log.", aHDDIndex);
            } catch (Exception e) {
                logger.error("Fails to log SMART check result.", e);
            }
        }
    }

    /**
     * Works like notifyFailureObservers over the recovery listeners, and is called only when a
     * known disk changes to OK.
     */
    private void notifyRecoveryObservers(int aHDDIndex) {
        for (ILogListener observer : mRecoveryObserverList) {
            try {
                observer.log(aHDDIndex);
                logger.info("Recovery: an IPMI SEL record of disk {} is added to BMC log.", aHDDIndex);
            } catch (Exception e) {
                logger.error("Fails to log SMART check result.", e);
            }
        }
    }

    /**
     * Applies the same enclosure-1 and SMART-index filter as getDisks and returns the first match,
     * or null. A non-numeric string makes parseInt throw, and checkDiskStatus calls this only for
     * slot-based lists.
     */
    private DeviceBean getDeviceBeanBySlot(String aSlotStr) {
        int slot = Integer.parseInt(aSlotStr);
        DeviceBean device = null;

        for (DeviceBean bean : mAllDisks) {
            if (bean.getSlot() == slot &&
                    1 == bean.getEnclosure() &&
                    null != bean.getSmartIndex()) {
                device = bean;
                break;
            }
        }

        return device;
    }

    /**
     * Prints the generated sensor configuration without calling preload, so no scheduler is
     * started.
     */
    public static void main(String[] args) {
        SMARTHDPlugin p = new SMARTHDPlugin();

        System.out.println(p.getConfigArray("").toString());
    }
}
