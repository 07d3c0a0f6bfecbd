/*
 * Runs a storage health check and returns one combined plugin result. It first compares an
 * optional expected drive count against the real count, which is plain drives plus drives found
 * behind MegaRAID adapters. Then, when asked to, it runs the "storage_health_cache" and
 * "raid_health" plugins and adds their summaries and exit codes. A count mismatch always forces
 * CRITICAL. getConfigArray builds the matching check_command from the counts found now. The DAO
 * layer must be initialised before any RAID lookup, which preload or the lazy check in execute
 * does.
 */
package com.velvera.ssm.agent.plugin.storage;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.agent.plugin.util.AgentDaoUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.dao.raid.internal.RaidControlDaoImp;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.storage.util.StorageUtil;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not run two instances of the same job detail at once; the Quartz execute overload
 * below does nothing, so the checks run through the IPluginExecutionContext overload.
 */
@DisallowConcurrentExecution
public class StoragePlugin implements IPlugin, Job
{
	private static Logger logger = LoggerFactory.getLogger(StoragePlugin.class);

	@Override
	public void execute(JobExecutionContext arg0) throws JobExecutionException {
		// Quartz entry point; no work is done here
	}

	/**
	 * Any input that does not parse, including null for an absent option, gives -1, which callers
	 * read as "not requested"; for example "3" gives 3 and "abc" gives -1.
	 */
	private int getOptionValue(String aValue) {
		int v  = -1;
		try {
			v = Integer.parseInt(aValue);
		} catch(Exception e){}
		return v;
	}
	
    public IPluginState execute(IPluginExecutionContext aPEC) {
    	
    	// The DAO is initialised only once, and the thread's context class loader is switched to
    	// this plugin's loader before that, as preload and getRaidControlDao also do.
    	if(!AgentDaoUtil.isDaoReady())
    	{
    		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
    		AgentDaoUtil.initAgentDao(aPEC);
    	}
    	IPluginState status = new PluginStateImpl(ExitCodeEnum.OK, "") ;
        int exitCode = 0;
    	StringBuffer sbMsg = new StringBuffer();
    	CommandLine cl = aPEC.getCommandLine();
        logger.debug("Starting getting storage health info...");
        
    	// An expected count of -1 skips the count check, while the SMART and RAID checks below run
    	// only when their option is exactly 1.
    	int expectHdCount 		= getOptionValue(cl.getOptionValue("q"));
    	int isSmartReady 		= getOptionValue(cl.getOptionValue("s"));
    	int isCheckLSIRaid  	= getOptionValue(cl.getOptionValue("r"));
    	// Both counts are taken fresh on each run; the RAID part covers every adapter of host
    	// object 1.
    	int actualHdCount = getAllPDInNoneRAID() + getAllPDInMegaRAID(); 

    	// For example, q=4 with 3 drives found sets CRITICAL and reports "expect: 4, actual: 3";
    	// with q absent only "3 physical disk(s)" is reported.
    	if (expectHdCount != -1 && expectHdCount != actualHdCount) {
    		status.setExitCode(ExitCodeEnum.CRITICAL);
			sbMsg.append("The number of existing drives is incorrect in the system, expect: " +
					  expectHdCount + ", actual: " + actualHdCount + "\n\n");
			exitCode = ExitCodeEnum.CRITICAL.getValue();
		} else {
			sbMsg.append(actualHdCount + " physical disk(s) in the system.\n\n");
		}
    	
        if(isSmartReady==1)
        {

        	// The sub-plugin gets "-1" and the s value, which is always "1" inside this branch.
        	IPluginState smart =  AdminUtil.executePlugin(aPEC ,"storage_health_cache"  ,new String[]{"storage_health_cache","-1", isSmartReady+""});
        	sbMsg.append(smart.getSummary() + "\n");
        	// A CRITICAL from the count mismatch is kept. Otherwise the last check run sets the
        	// exit code, and a RAID result other than OK replaces the SMART result.
        	if (exitCode != ExitCodeEnum.CRITICAL.getValue()) {
        		exitCode = smart.getExitCode().getValue();
        	}
        }
        if(isCheckLSIRaid==1)
        {
        	IPluginState lsi =  AdminUtil.executePlugin(aPEC,"raid_health"  ,new String[]{""});
        	// For example, a SMART WARNING followed by a RAID OK keeps WARNING, while a RAID
        	// WARNING replaces a SMART OK.
        	if (exitCode != ExitCodeEnum.CRITICAL.getValue()
        			&& lsi.getExitCode().getValue() != ExitCodeEnum.OK.getValue()) {
        		exitCode = lsi.getExitCode().getValue();
        	}
        	sbMsg.append(lsi.getSummary() + "\n");
        }
        status.setExitCode(ExitCodeEnum.valueOf(exitCode ));
        status.setSummary(sbMsg.toString());
         
        
       return status;
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption(new Option("q", "pdq", true, "Check physical disk quantity"));
        options.addOption(new Option("s", "smart", true, "Check SMART overall-health"));
        options.addOption(new Option("r", "raid", true, "Check raid status"));
        return options;
    }
    
    /**
     * True when host object 1 has at least one adapter.
     */
    private boolean isSupportRAID(){
    	RaidControlDaoImp raidControlDao = getRaidControlDao();
		List<AdapterBean> adapters = raidControlDao.getAdapters(1);
    	return adapters.size() != 0;
    }
    
    @SuppressWarnings("cast")
	private int getAllPDInMegaRAID(){ 
    	int hostObjectId = 1;
    	RaidControlDaoImp raidControlDao = getRaidControlDao();
    	List<PhysicalDeviceBean> pds = new ArrayList<PhysicalDeviceBean>();
    	List<AdapterBean> adapters = raidControlDao.getAdapters(hostObjectId);
    	for(AdapterBean adapterBean : adapters){
    		pds.addAll(raidControlDao.getAllPhyDevices(hostObjectId, adapterBean.getAdapterId()));
    	}
    	return pds.size();
    }
    
    private int getAllPDInNoneRAID(){
    	SMARTHardDrive sd = new SMARTHardDrive();
    	return sd.getPDQuantity();
    }

	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray> pluginList = new ArrayList<JSONArray>();
		JSONArray  ja = null;
		try {
			int isSmartEnable  = 0 ;
			ja = new JSONArray();
			List<Map<String,String>> rows  = StorageUtil.getAllPhysicalDisk();
			int hdCount = rows.size();
			// The SMART flag is set to 1 unconditionally.
			isSmartEnable = 1;	
			int isSupportRaid  = isSupportRAID() ? 1 : 0;
			// RAID drives are added only when an adapter exists; for example, 2 disk rows plus 4
			// RAID drives gives "jcheck_storage_health!6!1!1".
			if(isSupportRaid == 1){
				 int pdCount = getAllPDInMegaRAID();
				 hdCount += pdCount;
			}
			JSONObject sensor = new JSONObject();
			sensor.put("use", "storage_health");
			sensor.put("service_description", "Storage Health");
			sensor.put("check_command", StringUtil.apendStrings("jcheck_storage_health!",hdCount , "!" ,isSmartEnable , "!", isSupportRaid));
			
			ja.add(sensor);
			pluginList.add(ja);
		} catch (SysInfoException e) {
			logger.error("Get Physical Disk Error :" + e);
		}
		return pluginList ;
	}

	@Override
	public void preload(IPluginExecutionContext aPEC) {
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		AgentDaoUtil.initAgentDao(aPEC);
	}
	/**
	 * The context class loader is set before the lookup; the cast throws ClassCastException if
	 * "raidControlDao" is not a RaidControlDaoImp.
	 */
	private RaidControlDaoImp getRaidControlDao(){
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		return (RaidControlDaoImp)ServiceLocator.getService("raidControlDao");
	}
}
