/*
 * Builds an SNMP text message describing every processor that the "systemInfo" service reports,
 * one line per attribute in the form OID, type, value. dumpSNMPMessage numbers the processors from
 * 1 and writes a fixed set of attribute columns for each one. The status column comes from
 * fetchCPUStatus, which searches CPU-failure events in a BIOS log read from the configured path
 * over the configured check duration. Set the path and duration through the setters before calling
 * dumpSNMPMessage, because each status lookup reads them.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.vo.ProcessorBean;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.plugin.ExitCodeEnum;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessorImp implements ISNMPPlugin {
    private static Logger logger = LoggerFactory.getLogger(ProcessorImp.class);
    /**
     * Base OID for every row; each row's OID joins this base, "1", a column id below and the
     * processor index through StringUtil.joinOIDs.
     */
    static final  String PROCESSOR_OID = "100.1.2";
    private static String processorIndex = "1";
    private static String processorName = "2";
    private static String processorDescription = "3";
    private static String processorManufacturerName = "4";
    private static String processorStatus = "5"; // Use cpu_failure
    private static String processorMaximumSpeed = "6";
    private static String processorCurrentSpeed = "7";
    private static String processorLoadingPercentage = "9";
    private static String processorCoreEnabled = "10";
    private static String processorCoreCount = "11";
    private static String processorThreadCount = "12";
    private static String processorSocketDesignation = "14";
    private static String processorVersionName = "18";
    private static String processorDeviceID = "20";
    private static String processorCpuID = "21";

    private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
    /**
     * Window handed unchanged to both BiosLogUtil.readBiosLogFromFile and
     * BiosLogUtil.convertDmiEventLogs; it limits which log entries can mark a processor as failed.
     */
    private String mCheckDuration = "1d";

    public String getCheckDuration() {
    	return mCheckDuration;
    }

    public void setCheckDuration(String aCheckDuration) {
    	mCheckDuration = aCheckDuration;
    }

    public String getBiosLogPath() {
    	return mBiosLogPath;
    }

    public void setBiosLogPath(String aBiosLogPath) {
    	mBiosLogPath = aBiosLogPath;
    }
    
	@Override
	public String dumpSNMPMessage() {
		StringBuffer sb = new StringBuffer();
		// Sets the thread's context class loader to this plugin's loader before the service
		// lookup, and leaves it set after the method returns.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		ISystemInfo SystemInfoDao = (ISystemInfo) ServiceLocator.getService("systemInfo");

		// Rows follow the order of this list; an empty list yields no rows, and only the empty
		// text reaches OidUtil.
		List<ProcessorBean> processors = SystemInfoDao.getProcessorsById(1);
		// One-based counter that is both the OID suffix and the index compared against CpuIndex in
		// the BIOS log, so the second processor is suffix "2" and matches CpuIndex 2.
		int i = 0;
		for (ProcessorBean processor : processors) {
			i++;
			String indexStr = String.valueOf(i);
			// processor
			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorIndex, indexStr }));
			// The type token tells the consumer how to read the value. A null String value would
			// be written as the text null, because StringBuffer appends it that way.
			sb.append(",").append("string").append(",");
			sb.append(indexStr).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorName, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getName()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorDescription, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getDescription()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorManufacturerName, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getManufacturer()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorStatus, indexStr }));
			sb.append(",").append("integer").append(",");
			// fetchCPUStatus re-reads and re-parses the BIOS log for every processor, so the file
			// is read once per processor row.
			sb.append(fetchCPUStatus(i).getValue()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorMaximumSpeed, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getMaxClockSpeed()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorCurrentSpeed, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getCurrentClockSpeed()).append("\n");

            // Column 9 exists only on Windows, so on other platforms each processor has one row
            // fewer.
            if (PlatformUtil.isWindows()) {
                sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorLoadingPercentage, indexStr }));
                sb.append(",").append("string").append(",");
                sb.append(processor.getLoadPercentage()).append("\n");
            }

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorCoreEnabled, indexStr }));
			sb.append(",").append("integer").append(",");
			sb.append(processor.getCoreEnabled()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorCoreCount, indexStr }));
			sb.append(",").append("integer").append(",");
			sb.append(processor.getCoreCount()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorThreadCount, indexStr }));
			sb.append(",").append("integer").append(",");
			sb.append(processor.getThreadCount()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorSocketDesignation, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getSocketDesignation()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorVersionName, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getVer()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorDeviceID, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getProcessorId()).append("\n");

			sb.append(StringUtil.joinOIDs(new String[] { PROCESSOR_OID, "1", processorCpuID, indexStr }));
			sb.append(",").append("string").append(",");
			sb.append(processor.getCpuId()).append("\n");
		}

		// Rows are gathered processor by processor, and OidUtil.toSortedSNMPMessage builds the
		// returned message from that whole text.
		return OidUtil.toSortedSNMPMessage(sb.toString());
	}

	private ExitCodeEnum fetchCPUStatus(int cpuIndex) {
	    // A missing log file counts as no failure: the processor is reported OK and only a warning
	    // is logged.
	    if (!FileUtil.isExist(mBiosLogPath)){
	        logger.warn("File Not Found: {}", mBiosLogPath);
	        return ExitCodeEnum.OK;
	    }
	    
        Map<LogErrorTypeEnum, List<String>> map = BiosLogUtil.readBiosLogFromFile(mBiosLogPath, mCheckDuration);
        // Only entries classed as CPU_FAILURE are considered; other BIOS error types never affect
        // processor status.
        List<String> rawData = map.get(LogErrorTypeEnum.CPU_FAILURE);
        List<DMIEventLog> logList = BiosLogUtil.convertDmiEventLogs(mCheckDuration, rawData);
        
        for (DMIEventLog dmiEventLog : logList) {
            // Events with no JSON payload or no CpuIndex key are skipped and cannot mark any
            // processor critical.
            if (dmiEventLog.getJsonData() != null && dmiEventLog.getJsonData().containsKey("CpuIndex")) {
                Object cpuIndexJson = dmiEventLog.getJsonData().get("CpuIndex");
                logger.debug("CpuIndex={}, indexStr={}", cpuIndex, cpuIndexJson);
                // "NA" matches without looking at the index, so one such event makes every
                // processor CRITICAL.
                if (cpuIndexJson instanceof String && cpuIndexJson.equals("NA")) {
                    return ExitCodeEnum.CRITICAL;
                } else {
                    // The index can arrive as Double or Integer; unboxing compares numerically, so
                    // 2.0 and 2 both match cpuIndex 2. The first matching event ends the scan.
                    if (cpuIndexJson instanceof Double && (Double)cpuIndexJson == cpuIndex) {
                        return ExitCodeEnum.CRITICAL;
                    } else if (cpuIndexJson instanceof Integer && (Integer)cpuIndexJson == cpuIndex) {
                        return ExitCodeEnum.CRITICAL;
                    }
                }
            }
        }
        // Reached only when no event names this processor or "NA".
        return ExitCodeEnum.OK;
	}
}
