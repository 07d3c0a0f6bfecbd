/*
 * Checks the machine's processors, using the processor section of system info that is parsed into
 * a JSON array at construction. execute can compare the CPU count against -q and can check
 * BIOS-log CPU failures against the -c condition. Each step appends text that starts with a
 * separator to one shared buffer, and both steps must be OK for an OK result. checkCPUStatus
 * builds a CPUStatusProvider on the configured log path and calls it once per listed CPU with a
 * 1-based index, then once more with "-1" for events not tied to a CPU. getConfigArray produces a
 * monitoring service definition that carries the CPU count, or an empty list on Windows.
 */
package com.velvera.ssm.agent.plugin.processor;

import com.velvera.ssm.agent.plugin.systeminfo.SSMSystemInfo;
import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessorHealthPlugin implements IPlugin, IConstants{
	private static Logger logger = LoggerFactory.getLogger(ProcessorHealthPlugin.class);
		
	//Get CPU information
	private JSONArray mCPUInformation = null;
	/**
	 * Accepts "p", digits, one unit letter from m s d M h y, then digits, for example "p2d1". Any
	 * other value falls back to the default condition.
	 */
	public static final String CPUCHECK_CONDITION_PATTERN = "[p]\\d+[msdMhy]\\d+";
	/**
	 * checkCPUStatus reads this on each call, so setBiosLogPath must run before execute to take
	 * effect.
	 */
	private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
	
	public ProcessorHealthPlugin(){
		SSMSystemInfo allSystemInfo = new SSMSystemInfo();
		String rowStr = allSystemInfo.getSystemInfoByElementValue(SysInfoNameEnum.processor);
		// setCPUInformation can replace this parsed array afterwards, for example with prepared
		// data.
		mCPUInformation = (JSONArray) JSONValue.parse(rowStr);
	}
	
	public void setBiosLogPath(String aPath){
		mBiosLogPath = aPath;
	}
	
	public void setCPUInformation(JSONArray cpuInfo) {
		mCPUInformation = cpuInfo;
	}
	
	public JSONArray getCPUInformation() {
		return mCPUInformation;
	}

	public IPluginState execute(IPluginExecutionContext aPEC) {
		CommandLine cl = aPEC.getCommandLine();
		ExitCodeEnum exit = ExitCodeEnum.OK;
		ExitCodeEnum numResult = ExitCodeEnum.OK;
		ExitCodeEnum statResult = ExitCodeEnum.OK;
		
		StringBuffer sbMsg = new StringBuffer("");
		
		if(cl.hasOption("q")){
			try {
				int expectCpuCount = Integer.parseInt(cl.getOptionValue("q"));
				// -1 means "expect however many CPUs are listed", so the count check matches and
				// only reports the count and clock.
				if (expectCpuCount == -1) {
					expectCpuCount = mCPUInformation.size();
				}

				numResult = checkCPUNumber(expectCpuCount, sbMsg);
			} catch (Exception ex) {
				logger.error(" Quantity format failure.", ex);
				sbMsg.append(" Quantity format failure: ").append(cl.getOptionValue("q"));
				numResult = ExitCodeEnum.CRITICAL;
			}
		}
		
		if(cl.hasOption("c")){
		
			String condition = "";
			// A value that is absent or does not match the pattern falls back to the default
			// instead of failing.
			if(cl.getOptionValue("c") != null && 
					cl.getOptionValue("c").matches(CPUCHECK_CONDITION_PATTERN)){
				condition = cl.getOptionValue("c"); 
			}
			else{
				condition=CPUStatusProvider.DEFAULT_CHECK_CONDITION;
			}
			
			//CPU SEL Parser
			statResult = checkCPUStatus(condition, sbMsg); 

		}
		
		// With neither option given, both results stay OK and the final message becomes "CPU is
		// OK. ".
		if(numResult == ExitCodeEnum.OK && statResult == ExitCodeEnum.OK){
			sbMsg.insert(0, ",CPU is OK");
			exit = ExitCodeEnum.OK;
		}
		else{
			exit = ExitCodeEnum.CRITICAL;
		}
		
		if(sbMsg.length()==0){
			return new PluginStateImpl(exit, "");
		}

		// Fragments begin with "," or ";", so removing the first character leaves for example "CPU
		// is OK; 2 CPU(s), 2.4 GHz. ". Other messages keep the space that followed the separator.
		sbMsg.append(". ");
		//Drop the leading separator character
		return new PluginStateImpl(exit, sbMsg.toString().substring(1));
  
	}

	private ExitCodeEnum checkCPUStatus(String condition, StringBuffer msg) {
		int i = 0;

		// A new provider is created on each call, which re-reads the log file at the current path.
		CPUStatusProvider cpuStatusProvider = new CPUStatusProvider(mBiosLogPath);
		
		ExitCodeEnum exit = ExitCodeEnum.OK;
		
		BiosLogCondition blc = BiosLogUtil.createBiosLogCondition(condition);
		String durationDisplay = DateUtil.getDurationString(blc.dateLimitStr);

		StringBuffer sb = new StringBuffer();
		// This threshold summary ends up after the "; CPU OK" or "; CPU error" prefix that is
		// inserted below.
		sb.append(", threshold: ").append(blc.failNum).append(" time(s) in ").append(durationDisplay);
		
		StringBuffer statusCheckSB = new StringBuffer();
		ExitCodeEnum CPUStatusCheckResult = ExitCodeEnum.OK;
		
		//Use mCPUInformation to check each CPU
		for(Object obj : mCPUInformation) {

			// The index is the CPU's 1-based position in mCPUInformation and is compared with each
			// event's CpuIndex as a string.
			i++;
			JSONObject jsonObj = (JSONObject)obj;
			//from CPU Information
			String CPUName = jsonObj.get("Name").toString();
			
			String index = String.valueOf(i);
			
			// All CPUs share statusCheckSB, so their per-CPU lines build up in list order.
			ExitCodeEnum status = cpuStatusProvider.fetchCPUStatus(CPUName, index, condition, statusCheckSB);
			
			if(ExitCodeEnum.OK != status){
				CPUStatusCheckResult = ExitCodeEnum.CRITICAL;
				exit = ExitCodeEnum.CRITICAL;
			}
		}
		
		// The catch-all pass picks up "NA"-indexed events; it fails when their count exceeds the
		// same limit.
		ExitCodeEnum status = cpuStatusProvider.fetchCPUStatus("unknown", "-1", condition, statusCheckSB);
		
		if(ExitCodeEnum.OK != status){
			CPUStatusCheckResult = ExitCodeEnum.CRITICAL;
			exit = ExitCodeEnum.CRITICAL;
		}
		
		// Per-CPU detail is appended only when some check was critical; an OK result shows only
		// the threshold.
		if(CPUStatusCheckResult == ExitCodeEnum.CRITICAL){
			sb.append(statusCheckSB);
		}
		
		if(exit == ExitCodeEnum.CRITICAL){
			sb.insert(0, "; CPU error");
		}
		else if(exit == ExitCodeEnum.OK){
			sb.insert(0, "; CPU OK");
		}

		msg.append(sb);
		
		return exit;
	}

	private ExitCodeEnum checkCPUNumber(int expect, StringBuffer msg) {
		ExitCodeEnum exitCode = ExitCodeEnum.OK;

		int cpuNumber = mCPUInformation.size();
		if (cpuNumber != expect) {
			msg.append(", CPU number is incorrect");		
			msg.append(", expect:" + expect + ", actual:" + cpuNumber);
			exitCode = ExitCodeEnum.CRITICAL;
		} else {
			// The count and clock are reported only when the count matches, for example "; 2
			// CPU(s), 2.4 GHz".
			msg.append("; ").append(cpuNumber).append(" CPU(s)").append(getCPUClockString());
		}

		return exitCode;
	}
	
	/**
	 * Takes the first CPU whose max clock parses as an integer and skips blank or unparsable
	 * entries. If none qualifies, the result is an empty string.
	 */
	private String getCPUClockString() {
		int clock = -1;

		for (Object obj : mCPUInformation) {
			JSONObject jsonObj = (JSONObject)obj;
			Object clockObj = jsonObj.get("Max Clock Speed (MHz)");
			if (clockObj == null || clockObj.toString().isEmpty()) {
				continue;
			} else {
				try {
					clock = Integer.valueOf(clockObj.toString());
				} catch (NumberFormatException e) {
					clock = -1;
					continue;
				}
			}
			break;
		}
		String clockStr = "";
		if (clock != -1) {
			// Converts MHz to GHz and cuts text longer than four characters down to three: 2400
			// gives "2.4", and 2666 gives "2.666", which becomes "2.6".
			clockStr = String.valueOf(clock / 1000.0);
			int maxleng = 4;
			int endIndex = (clockStr.length() > maxleng)? maxleng - 1:clockStr.length();
			clockStr = clockStr.substring(0, endIndex);
			
			clockStr = StringUtil.apendStrings(", ", clockStr, " GHz");
		}
		
		return clockStr;
	}
	
	private String getFailureMsg(String cpuNamed){
		return StringUtil.apendStrings("CPU", cpuNamed, " needs attention");
	}
	
	public Options getOptions() {
		Options options = new Options();
		
		// Takes an expected CPU count, or -1 to accept the listed count.
		Option physicalQuantity = new Option("q", "pdq", true, "Check physical processor quantity");
		options.addOption(physicalQuantity);
		
		Option condition = new Option("c", "condition", true, "Check physical processor by condition");
		options.addOption(condition);

		return options;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<JSONArray> getConfigArray(String aActionName) {
		List<JSONArray> pluginList = new ArrayList<JSONArray>();

		//Action is Processor_health
		
		if(PlatformUtil.isWindows()){
			// On Windows no service definition is produced.
			return pluginList;
		}
		
		//Initial actionJSON, add obj in array...
		JSONArray actionJSON = new JSONArray();

		JSONObject obj = new JSONObject();
		obj.put("use", "processor_health");
		obj.put("service_description", "Processor Health");
		
		// The CPU count and the fixed condition "p1d0" go into the check command, so two CPUs give
		// "jcheck_processor_health!2!p1d0".
		int num = mCPUInformation.size();
		obj.put("check_command", "jcheck_processor_health!" 
				 + num + "!p1d0");		
		
		actionJSON.add(obj);
			
		//Wrap up
		pluginList.add(actionJSON);

		return pluginList;
	}

}
