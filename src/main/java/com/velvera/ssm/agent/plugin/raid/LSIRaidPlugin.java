/*
 * Reports the health of LSI RAID controllers for the agent and keeps a cache of controller data
 * fresh on a Quartz schedule. On preload, the cache is written once. Then one repeating job is
 * scheduled per enabled action with a positive interval, and each job re-runs this class's Quartz
 * execute method. The plugin execute method reads adapters, virtual drives and physical drives
 * from the raid DAO for host 1. It folds the adapter, virtual-drive and physical-drive sub-states
 * into one exit code and a multi-line summary.
 */
package com.velvera.ssm.agent.plugin.raid;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.SchedulerUtil;
import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.internal.LSIRAIDInfoController;
import com.velvera.ssm.dao.raid.internal.RaidControlDaoImp;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.model.plugin.IActionObject;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.IPluginObject;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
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
 * Quartz will not run two firings of the same JobDetail at once, so a slow cache write cannot
 * overlap the next trigger of that action.
 */
@DisallowConcurrentExecution
public class LSIRaidPlugin implements IPlugin, Job {	
    private static Logger logger = LoggerFactory.getLogger( LSIRaidPlugin.class );
    /**
     * Set only by preload and used there to register triggers and start the scheduler, or to shut
     * it down when setup fails.
     */
    private Scheduler mScheduler = null;
    
    /**
     * Quartz entry point for every scheduled action, but only the action named lsiraid_check_cache
     * does any work; firings of other action names return at once.
     */
    @Override
    public void execute(JobExecutionContext aJobExecutionContext) throws JobExecutionException{
        JobDetail jobDetail = aJobExecutionContext.getJobDetail();
        if (jobDetail.getKey().getName().equals("lsiraid_check_cache")) {
            Date before = new Date();
            logger.debug("start to create lsi raid cache");  
            LSIRAIDInfoController lsiContreoller = new LSIRAIDInfoController();
            lsiContreoller.writeToCacheFile();
            Date after = new Date();
            // Logs the time in milliseconds taken to write the cache file, computed as the
            // difference between the two timestamps.
            logger.debug("@RAID@duration={}", after.getTime() - before.getTime());
        }
    }
    
    /**
     * Prefix put before each detail line under a controller header in the summary.
     */
    private String getDisaplySymbol(){
        return "-- ";
    }	
    
    /**
     * Builds the summary as a "<product> Controller" header per adapter followed by indented
     * detail lines, and returns the worst exit code seen across the adapter, virtual-drive and
     * physical-drive sub-states.
     */
    public IPluginState execute(IPluginExecutionContext aPEC) {
        // Makes any code that loads classes through the thread's context class loader resolve them
        // from this plugin's class loader.
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        IPluginState pluginState = new PluginStateImpl(ExitCodeEnum.OK, "");
        // Every DAO lookup in this method uses host 1.
        int hostId = 1;
        if (null == ServiceLocator.getInstance()) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Please check your " + Consts.SD5_FULLNAME + " first.");
        }
        // The registered raidControlDao service must be a RaidControlDaoImp, or this cast throws.
        RaidControlDaoImp raidControlDao = (RaidControlDaoImp) ServiceLocator.getService("raidControlDao");
        List<AdapterBean> adapters = raidControlDao.getAdapters(hostId);
        if (adapters.size() == 0) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Please set up your RAID array first.");
        }
        // Shared across all adapters and never reset, so an issue on one adapter also suppresses
        // the later "normal" lines.
        int status = 0;
        StringBuilder sbMsg = new StringBuilder();
        for (AdapterBean adapterBean : adapters) {
            sbMsg.append(adapterBean.getProductName() + " Controller \n");
            ArrayList<PhysicalDeviceBean> allpds = new ArrayList<PhysicalDeviceBean>();
            // The disk count is reported even for adapters that are then skipped as not monitored.
            allpds.addAll(raidControlDao.getAllPhyDevices(hostId, adapterBean.getAdapterId()));			
            sbMsg.append(getDisaplySymbol()+allpds.size() +" physical disk(s)\n");
            // An unmonitored adapter gets only its header, its disk count and a disabled line, and
            // does not affect the exit code.
            if (!adapterBean.isMonitored()) {
                sbMsg.append(getDisaplySymbol() + adapterBean.getProductName() + "(Adapter " + adapterBean.getAdapterId() + ") is disabled." + "\n");
                continue;
            }

            IPluginState adapterState = getAdapterPluginState(adapterBean);
            if (adapterState.getSummary().length() > 0) {
                sbMsg.append(getDisaplySymbol() + adapterState.getSummary().trim() + "\n");
                // Once status is 2 it stays there, so a later milder sub-state cannot lower it.
                // Below 2, the latest non-empty sub-state replaces it.
                if (status != 2){
                    status = adapterState.getExitCode().getValue();
                }
            }

            IPluginState vdState = this.getVDPluginState(raidControlDao.getVirtualDrives(hostId, adapterBean.getAdapterId()));
            if (vdState.getSummary().length() > 0) {
                sbMsg.append(getDisaplySymbol() + vdState.getSummary().trim() + "\n");
                if (status != 2){
                    status = vdState.getExitCode().getValue();
                }
            }

            IPluginState pdState = this.getPDPluginState(allpds);
            if (pdState.getSummary().length() > 0) {
                sbMsg.append(getDisaplySymbol() + pdState.getSummary().trim() + "\n");
                if (status != 2){
                    status = pdState.getExitCode().getValue();
                }
            } 	
            // The "normal" line is added only while no sub-state so far, for this adapter or any
            // earlier one, has raised status above 0.
            if (status == 0){
                sbMsg.append(getDisaplySymbol() + "The status of RAID is normal.\n");
            }
        }
        pluginState.setExitCode(ExitCodeEnum.valueOf(status));	
        pluginState.setSummary(sbMsg.toString());
        return pluginState;
    }
    /**
     * Status becomes 1 for any non-zero adapter status. A BBU fault then replaces it with the
     * BBU's own status value, so adapter 3 with BBU status 2 gives 2.
     */
    private IPluginState getAdapterPluginState(AdapterBean adapterBean){
        IPluginState pluginState = new PluginStateImpl(ExitCodeEnum.OK, "");
        StringBuilder sbMsg = new StringBuilder();
        int status = 0;
        if (adapterBean.getStatus() != 0) {
            status = 1;
        }
        // The isMonitored check always passes when called from execute, because unmonitored
        // adapters are skipped before this point.
        if (status != 0 && adapterBean.isMonitored()) {
            sbMsg.append("; " + adapterBean.getProductName() + 
                    "(Adapter " + adapterBean.getAdapterId() + ") needs attention");
        }
        if(adapterBean.getBbuStatus() != ExitCodeEnum.OK.getValue() && adapterBean.isBBUMonitored()){
            // The BBU text is matched case-insensitively, so "Absent" or "ABSENT" gives the absent
            // message and any other text gives failed.
            if(adapterBean.getBbu().toLowerCase(Locale.ENGLISH).contains("absent")){
                sbMsg.append("; BBU is absent");
            } else {
                sbMsg.append("; BBU is failed");
            }
            status = adapterBean.getBbuStatus();
        }					
        pluginState.setExitCode(ExitCodeEnum.valueOf(status));	
        if (sbMsg.length() > 0) {
            // Each part is appended as "; text", so dropping the first character leaves a leading
            // space. For example, "; A; B" becomes " A; B", which the caller trims.
            pluginState.setSummary(sbMsg.substring(1));
        }
        return pluginState;
    }
    /**
     * An offline drive always sets status to its own value. A degraded drive sets it only while
     * status is not already 2.
     */
    private IPluginState getVDPluginState(List<VirtualDriveBean> vds){
        IPluginState pluginState = new PluginStateImpl(ExitCodeEnum.OK, "");
        StringBuilder sbMsg = new StringBuilder();		
        int status = 0;
        for (VirtualDriveBean vd: vds) {
            if (vd.getStatus() == ExitCodeEnum.WARNING.getValue()) {
                sbMsg.append("; Virtual Drive " + vd.getVdId() + " (" + vd.getRaidLevel() + ") is degraded");
                if (status != 2) {
                    status = vd.getStatus();
                }
            } else if (vd.getStatus() == ExitCodeEnum.CRITICAL.getValue()) {
                sbMsg.append("; Virtual Drive " + vd.getVdId() + " (" + vd.getRaidLevel() + ") is offline");
                status = vd.getStatus();
            }
        }
        pluginState.setExitCode(ExitCodeEnum.valueOf(status));
        if (sbMsg.length() > 0) {
            pluginState.setSummary(sbMsg.substring(1));
        }
        return pluginState;
    }
    /**
     * Uses the same severity folding as the virtual-drive check. Warning drives report firmware
     * state and progress, and critical drives list their specific error fields.
     */
    private IPluginState getPDPluginState(List<PhysicalDeviceBean> pds){
        IPluginState pluginState = new PluginStateImpl(ExitCodeEnum.OK, "");
        StringBuilder sbMsg = new StringBuilder();
        int status = 0;
        for (PhysicalDeviceBean pd: pds) {
            if (pd.getStatus() == ExitCodeEnum.WARNING.getValue()) {
                sbMsg.append("; Physical Drive (Slot " + pd.getSlotNumber() + ") is " + pd.getFirmwareState());
                sbMsg.append(" (" + pd.getOperationProgress() + "% Completed)");
                if (status != 2) {
                    status = pd.getStatus();
                }
            } else if (pd.getStatus() == ExitCodeEnum.CRITICAL.getValue()) {
                sbMsg.append("; Physical Drive (Slot " + pd.getSlotNumber() + "): " + getPDErrorMessage(pd));
                status = pd.getStatus();
            }
        }
        pluginState.setExitCode(ExitCodeEnum.valueOf(status));
        if (sbMsg.length() > 0) {
            pluginState.setSummary(sbMsg.substring(1));
        }
        return pluginState;
    }
    /**
     * Returns a comma-joined list of the fields that look unhealthy, or an empty string when none
     * do. A null port 1 status or a null counter is treated as healthy, and a counter is unhealthy
     * only when it is non-zero.
     */
    private String getPDErrorMessage(PhysicalDeviceBean pd){
        StringBuilder sb = new StringBuilder();
        // Any port 0 status text that does not contain "active" after lower-casing is reported.
        // The port 0 status must be non-null here, unlike the other fields.
        boolean port0Status = pd.getPort0Status().toLowerCase(Locale.ENGLISH).contains("active");
        boolean port1Status = true;
        if(pd.getPort1Status() != null){
            port1Status = pd.getPort1Status().toLowerCase(Locale.ENGLISH).contains("active");
        }
        boolean mediaErrorState = true;
        if(pd.getMediaErrorCount()!=null){
            mediaErrorState = pd.getMediaErrorCount()==0;
        }
        boolean otherErrorState = true;
        if(pd.getOtherErrorCount()!=null){
            otherErrorState = pd.getOtherErrorCount()==0;	
        }
        boolean preFailureState = true;
        if(pd.getPredictiveFailureCount()!=null){
            preFailureState = pd.getPredictiveFailureCount()==0;
        }
        boolean lpfeSeqNumberState = true;
        if(pd.getLpfeSeqNumber()!=null){
            lpfeSeqNumberState = pd.getLpfeSeqNumber()==0;
        }
        // Compares by identity with the OK constant, so any other firmware status adds the
        // firmware-state text.
        boolean fwState = pd.getFWStatus() == ExitCodeEnum.OK;
        if(!port0Status){
            sb.append(", Port0 Status is " + pd.getPort0Status());
        }
        if(!port1Status){
            sb.append(", Port1 Status is " + pd.getPort1Status());
        }
        if(!mediaErrorState){
            sb.append(", Media Error is " + pd.getMediaErrorCount());
        }
        if(!otherErrorState){
            sb.append(", Other Error is " + pd.getOtherErrorCount());
        }
        if(!preFailureState){
            sb.append(", Predictive Failure is " + pd.getPredictiveFailureCount());
        }
        if(!lpfeSeqNumberState){
            sb.append(", Last Predictive Failure Number is " + pd.getLpfeSeqNumber());
        }
        if(!fwState){
            sb.append(", Firmware State is " + pd.getFirmwareState());
        }
        if(sb.length()>0){
            // Strips the leading comma of ", Port0 Status is X", leaving " Port0 Status is X"; the
            // leading space then follows the caller's colon.
            return sb.toString().substring(1);
        }
        return "";
    }

    /**
     * Declares a single flag, cache, that takes no argument.
     */
    public Options getOptions() {
        Options options = new Options();
        options.addOption(new Option("cache", "cache", false, "Read raid information from cache"));
        return options;
    }
	
    /**
     * Returns an empty list when host 1 has no adapters. Otherwise it returns one array holding a
     * single service definition that uses the raid_health template and the jcheck_raid_health
     * command.
     */
    @Override
    public List<JSONArray> getConfigArray(String aActionName) {
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        List<JSONArray> pluginList = new ArrayList<JSONArray>(); 
        IRaidControlDao raidControlDao = (IRaidControlDao)ServiceLocator.getService("raidControlDao");
        List<AdapterBean> adapters = raidControlDao.getAdapters(1);
        if (adapters.size() == 0) {
            return pluginList;
        }
		
        JSONArray ja = new JSONArray();
        JSONObject sensor = new JSONObject();
        sensor.put("use", "raid_health");
        sensor.put("service_description", "LSI MegaRAID Health");
        sensor.put("check_command", "jcheck_raid_health");
        ja.add(sensor);
        pluginList.add(ja);
        return pluginList;
    }
    
    
    /**
     * Writes the cache first, so data exists before any scheduled job fires. A failure there is
     * only logged and does not stop the scheduler setup.
     */
    public void preload(IPluginExecutionContext aPEC) {
            try{
                logger.debug("Enter Init LSIRAIDInfo cache");
                LSIRAIDInfoController lsiContreoller = new LSIRAIDInfoController();
                lsiContreoller.writeToCacheFile();
                logger.debug("After Init LSIRAIDInfo cache");
            } catch (Exception e) {
                logger.warn("Init LSIRAIDInfo cache failed.");
            }

            try {
                    String currentPluginName = "lsiraid_plugin";
                    IPluginObject currentPluginObject = aPEC.getPlugin(currentPluginName);
                    // Throws NullPointerException when the plugin is not registered under that
                    // name. This is not a SchedulerException, so it leaves preload uncaught.
                    Objects.requireNonNull(currentPluginObject);				
                    mScheduler = SchedulerUtil.newScheduler("lsiraid_check_scheduler", 1);	  		

                    for (IActionObject obj : currentPluginObject.getActions()) {
                            logger.debug("check action {}", obj.getActionName());
                            // Boolean.TRUE.equals treats a null enabled flag as disabled without
                            // risking an unboxing error.
                            if (Boolean.TRUE.equals(obj.getEnabled())) {
                                    if (obj.getCheckInterval() > 0) {

                                        PluginExecutionContextImp imp = new PluginExecutionContextImp( aPEC.getAgent() );
                                        // The action name becomes the job name, which is what the
                                        // Quartz execute method checks to decide whether to write
                                        // the cache.
                                        JobDetail jobDetail = JobBuilder.newJob(LSIRaidPlugin.class).
                                        withIdentity(obj.getActionName(), "DEFAULT") .build();
                                        // Each job's data map gets a fresh execution context and
                                        // an empty map under the LSIRAIDMap key.
                                        jobDetail.getJobDataMap().put(IPluginExecutionContext.class.getName(), imp);
                                        jobDetail.getJobDataMap().put("LSIRAIDMap",new LinkedHashMap<String, List<PhysicalDeviceBean>>());

                                        // Fires as soon as the scheduler starts and then repeats
                                        // forever every checkInterval seconds.
                                        Trigger trigger =  TriggerBuilder
                                        .newTrigger()
                                        .withIdentity(obj.getActionName()+"_trigger")
                                        .startNow()
                                        .withSchedule(
                                                SimpleScheduleBuilder
                                                .simpleSchedule()
                                                .withIntervalInSeconds(obj.getCheckInterval())
                                                .repeatForever())
                                                .build();

                                        mScheduler.scheduleJob(jobDetail, trigger);
                                    }
                            }
                    }

                    // Started only after every job is registered, so no trigger fires against a
                    // half-built set of jobs.
                    mScheduler.start();
            } catch (SchedulerException e) {
                    logger.error("Fails to initialize LSI RAID Check plugin scheduler.", e);
                    // Shuts down a scheduler that may be partly set up, so threads are not left
                    // running after a failed setup.
                    SchedulerUtil.shutdownAndIgnoringException(mScheduler);
            }
    }
}
