/*
 * Counts BIOS-log CPU failure events for one CPU inside a time window and compares the count with
 * a limit taken from a condition string. Each constructor loads the log map once through
 * BiosLogUtil.readBiosLogFromFile with "2y". fetchCPUStatus then keeps the CPU_FAILURE entries
 * inside the window, matches each event to the CPU by handler name or by its CpuIndex field, and
 * appends a summary to the caller's buffer. Index "-1" collects the events whose CpuIndex is "NA".
 */
package com.velvera.ssm.agent.plugin.processor;

import com.velvera.ssm.agent.shell.healthinfo.IConstants;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.plugin.ExitCodeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPUStatusProvider implements IConstants{
	private static Logger logger = LoggerFactory.getLogger(CPUStatusProvider.class);
	public static final String DEFAULT_CHECK_CONDITION = "p1d1";
	
	/**
	 * Read only by the no-argument constructor; the path-taking constructor uses logPath directly
	 * and leaves this field at its default.
	 */
	private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;

	private Map<LogErrorTypeEnum, List<String>> mBiosLogMap = null;
	
	public CPUStatusProvider(){
		mBiosLogMap = BiosLogUtil.readBiosLogFromFile(mBiosLogPath, "2y");
	}
	
	public CPUStatusProvider(String logPath){
		mBiosLogMap = BiosLogUtil.readBiosLogFromFile(logPath, "2y");
	}
	
	public ExitCodeEnum fetchCPUStatus(String name, String index, String condition, StringBuffer sb){

		logger.debug("Fetch CPU Status: {}, {}, {}", name, index, condition);
		
		if(condition==null || condition.isEmpty()){
			condition = DEFAULT_CHECK_CONDITION;
		}
		
		//Create CPU condition
		Map<String, BiosLogCondition> cnMap = BiosLogUtil.createBiosLogConditionMap(condition);
		// Both the window and the limit come from the condition map's "p" entry, as in the default
		// "p1d1".
		String durationStr = cnMap.get("p").dateLimitStr;
		
		//Get CPU failure logs from mBiosLogMap
		List<String> list = mBiosLogMap.get(LogErrorTypeEnum.CPU_FAILURE);
		
		//Get DMI Event Logs within the specified duration
		List<DMIEventLog> dmiEventLogList = BiosLogUtil.convertDmiEventLogs(durationStr, list);
		
		//Get count from condition
		int failLimit = cnMap.get("p").failNum;
		
		//Set initial value
		int count = 0;
		List<String> rawDatas = new ArrayList<String>();
		
		//Check each DMI Event Log
		for (DMIEventLog dmiEventLog : dmiEventLogList) {
			String rawData = dmiEventLog.getRawData();
			
			//Check Handler
			String nameLowCase = name.toLowerCase(Locale.ENGLISH);
			// The CPU name is tested to contain the event's trimmed, lower-cased handler. A
			// handler match counts the event whatever its CpuIndex; only events that do not match
			// fall through to the index test.
			if (nameLowCase.contains(dmiEventLog.getHandler().trim().toLowerCase(Locale.ENGLISH))) {
				count ++;
				rawDatas.add(rawData);
			} else {
				//Check CPU Number
				Map<String, Object> jsonObj = dmiEventLog.getJsonData();
				if(jsonObj != null  && jsonObj.containsKey("CpuIndex")){
					String cpuIndex = jsonObj.get("CpuIndex").toString();
					if(index.equals(cpuIndex) ){
						count ++;
						rawDatas.add(rawData);
					}
					else if(index.equals("-1") && cpuIndex.equals("NA") ){
						count ++;
						rawDatas.add(rawData);
					}
				}
			}
		}
		
		// With index "-1" and no matches, nothing is appended. A named CPU always gets a line,
		// even when its count is zero.
		if(index.equals("-1") && count == 0){
			return ExitCodeEnum.OK;
		}
		else{
			if(index.equals("-1")){
				sb.append(", CPU unknown: ");
			}
			else{
				sb.append(", CPU").append(index).append(": ");
			}
		}
		
		// For example, ", CPU2: 1 time(s) in <duration>, message: <raw>". Raw entries are joined
		// by ", ".
		sb.append(count).append(" time(s) in ").append(DateUtil.getDurationString(durationStr));
		if(count > 0){
			sb.append(", message:");
			for(int i=0; i< rawDatas.size(); i++){
				if(i!=0)
					sb.append(",");
				sb.append(" ").append( rawDatas.get(i));
			}
		}
		// The limit must be exceeded, not just reached: with failNum 1, one event stays OK and two
		// give CRITICAL.
		if(count > failLimit){
			return ExitCodeEnum.CRITICAL;
		}
		return ExitCodeEnum.OK;

	}
}
