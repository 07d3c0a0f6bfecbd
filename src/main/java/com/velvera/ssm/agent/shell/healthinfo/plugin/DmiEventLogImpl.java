/*
 * Turns BIOS event-log entries into SNMP rows of the form "oid,type,value", with one group of rows
 * per entry. Each call to dumpSNMPMessage first reloads a map from log type to raw lines through
 * BiosLogUtil, using the configured path and check duration. It then hands each line to a creator
 * subclass chosen by its type. The creator parses the entry's date and, when that succeeds, writes
 * three rows (date, raw text, index) under that type's OID branch. The collected rows go through
 * OidUtil.toSortedSNMPMessage before they are returned.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiEventLogImpl implements ISNMPPlugin {
	private static Logger logger = LoggerFactory.getLogger(DmiEventLogImpl.class);

	/**
	 * Root of the event-log subtree; the four type branches below are built from it with
	 * StringUtil.joinOIDs, so changing it moves all of them.
	 */
	private static String DMI_EVENT_LOG_OID = "100.1.8";
	private static String DMI_SB_ECC_LOG_OID = StringUtil.joinOIDs(DMI_EVENT_LOG_OID, "1");
	private static String DMI_MB_ECC_LOG_OID = StringUtil.joinOIDs(DMI_EVENT_LOG_OID, "2");
	private static String DMI_POST_LOG_OID = StringUtil.joinOIDs(DMI_EVENT_LOG_OID, "8");
	private static String DMI_CPU_LOG_OID = StringUtil.joinOIDs(DMI_EVENT_LOG_OID, "11");

	/**
	 * Column sub-identifiers for one log table: the date row goes under column 1, the raw text
	 * under column 2 and the index under column 10. The other three log types use the same
	 * numbers.
	 */
	private static String sbECCLogDatetime = "1";
	private static String sbECCLogInfo = "2";
	private static String sbECCLogIndex = "10";
	
	private static String mbECCLogDatetime = "1";
	private static String mbECCLogInfo = "2";
	private static String mbECCLogIndex = "10";
	
	private static String postLogDatetime = "1";
	private static String postLogInfo = "2";
	private static String postLogIndex = "10";
	
	private static String cpuLogDatetime = "1";
	private static String cpuLogInfo = "2";
	private static String cpuLogIndex = "10";

	/**
	 * DEFAULT_BIOS_LOG_PATH is inherited from ISNMPPlugin. readBiosLog reads this field and the
	 * duration on every dump, so setter changes take effect at the next dumpSNMPMessage call.
	 */
	private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
	private String mCheckDuration = "3y";
	
	/**
	 * Replaced as a whole by readBiosLog on every dump; a log type missing from the map produces
	 * no rows.
	 */
	private Map<LogErrorTypeEnum, List<String>> mLogMap = new HashMap<LogErrorTypeEnum, List<String>>();
	
	/**
	 * Static, so one formatter instance is shared by the creators of every plugin instance.
	 */
	private static SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
	
	public String getCheckDuration() {
		return mCheckDuration;
	}

	public void setCheckDuration(String aCheckDuration) {
		this.mCheckDuration = aCheckDuration;
	}

	public String getBiosLogPath() {
		return mBiosLogPath;
	}

	public void setBiosLogPath(String aBiosLogPath) {
		this.mBiosLogPath = aBiosLogPath;
	}

	@Override
	public String dumpSNMPMessage() {
		// Reloading here means each dump reflects the log file as it is now, not as it was at the
		// previous call.
		readBiosLog();
		
		StringBuffer sb = new StringBuffer();
		// Walking the enum values gives a fixed type order, the enum's declaration order, whatever
		// order the map keeps.
		for (LogErrorTypeEnum logErrType : LogErrorTypeEnum.values()) {
			if (mLogMap.containsKey(logErrType)) {
				List<String> list = mLogMap.get(logErrType);
				
				// The index restarts at 1 for each log type and counts every line, skipped ones
				// included. A malformed second line therefore leaves entries 1 and 3 with no 2.
				int i = 0;
				for (String rawLog : list) {
					i++;
					SNMPStringCreator creator = SNMPStringCreator.create(logErrType,
							i, rawLog);
					
					logger.debug("{}:{}", logErrType, rawLog);
					
					// create returns null for types other than the four handled ones, and
					// mLogDateTime stays null when no date was parsed. Both cases are skipped
					// because dumpSNMPString formats the date unconditionally.
					if (creator != null && creator.mLogDateTime != null) {
						String message = creator.dumpSNMPString();
						sb.append(message);
					}
				}
			}
		}
		
		return OidUtil.toSortedSNMPMessage(sb.toString());
	}
	
	private void readBiosLog() {
		mLogMap = BiosLogUtil
				.readBiosLogFromFile(mBiosLogPath, mCheckDuration);
	}
	
	/**
	 * Holds one parsed log line. The subclasses differ only in the OID branch and column constants
	 * they write under.
	 */
	private static abstract class SNMPStringCreator {
		String mRawLog;
		String mIndexStr;
		Date mLogDateTime;
		
		public SNMPStringCreator(int aIndex, String aRawLog) {
			mRawLog = aRawLog;
			mIndexStr = String.valueOf(aIndex);
			
			// A limit of 4 keeps any commas in the last field: "a,b,c,d,e" splits into a, b, c and
			// "d,e". The first two fields, joined with a space, are parsed as the entry's date and
			// time.
			String[] strArr = aRawLog.split(",", 4);
			
			if (strArr.length == 4) {
				mLogDateTime = DateUtil.parseStringToDate(strArr[0] + " "
						+ strArr[1]);
			}
		}

		public abstract String dumpSNMPString();
		
		/**
		 * Maps each handled log type to its creator; any other type yields null.
		 */
		public static SNMPStringCreator create(LogErrorTypeEnum aLogErrType, int aIndex, String aRawLog) {
			if (aLogErrType == LogErrorTypeEnum.SINGLE_BIT_ECC) {
				return new SNMPStringSBECCCreator(aIndex, aRawLog);
			} else if (aLogErrType == LogErrorTypeEnum.MULTI_BIT_ECC) {
				return new SNMPStringMBECCCreator(aIndex, aRawLog);
			} else if (aLogErrType == LogErrorTypeEnum.POST_ERROR) {
				return new SNMPStringPostErrCreator(aIndex, aRawLog);
			} else if (aLogErrType == LogErrorTypeEnum.CPU_FAILURE) {
				return new SNMPStringCpuErrCreator(aIndex, aRawLog);
			}
			
			return null;
		}
	}
	
	private static class SNMPStringSBECCCreator extends SNMPStringCreator {
		public SNMPStringSBECCCreator(int aIndex, String aRawLog) {
			super(aIndex, aRawLog);
		}
		
		/**
		 * Emits three rows, each under branch, "1", column, index, in the order date, raw line,
		 * index. The raw line is written whole, including the date and time fields it was parsed
		 * from.
		 */
		public String dumpSNMPString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append(StringUtil.joinOIDs(DMI_SB_ECC_LOG_OID, "1", sbECCLogDatetime, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mSdf.format(mLogDateTime)).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_SB_ECC_LOG_OID, "1", sbECCLogInfo, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mRawLog).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_SB_ECC_LOG_OID, "1", sbECCLogIndex, mIndexStr)).append(",");
			sb.append("integer").append(",");
			sb.append(mIndexStr).append("\n");
			
			return sb.toString();
		}
	}
	
	private static class SNMPStringMBECCCreator extends SNMPStringCreator {
		public SNMPStringMBECCCreator(int aIndex, String aRawLog) {
			super(aIndex, aRawLog);
		}
		
		/**
		 * Same three rows as the single-bit ECC creator, under the multi-bit ECC branch.
		 */
		public String dumpSNMPString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append(StringUtil.joinOIDs(DMI_MB_ECC_LOG_OID, "1", mbECCLogDatetime, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mSdf.format(mLogDateTime)).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_MB_ECC_LOG_OID, "1", mbECCLogInfo, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mRawLog).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_MB_ECC_LOG_OID, "1", mbECCLogIndex, mIndexStr)).append(",");
			sb.append("integer").append(",");
			sb.append(mIndexStr).append("\n");
			
			return sb.toString();
		}
	}
	
	private static class SNMPStringPostErrCreator extends SNMPStringCreator {
		public SNMPStringPostErrCreator(int aIndex, String aRawLog) {
			super(aIndex, aRawLog);
		}
		
		/**
		 * Same three rows, under the POST error branch.
		 */
		public String dumpSNMPString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append(StringUtil.joinOIDs(DMI_POST_LOG_OID, "1", postLogDatetime, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mSdf.format(mLogDateTime)).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_POST_LOG_OID, "1", postLogInfo, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mRawLog).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_POST_LOG_OID, "1", postLogIndex, mIndexStr)).append(",");
			sb.append("integer").append(",");
			sb.append(mIndexStr).append("\n");
			
			return sb.toString();
		}
	}
	
	private static class SNMPStringCpuErrCreator extends SNMPStringCreator {
		public SNMPStringCpuErrCreator(int aIndex, String aRawLog) {
			super(aIndex, aRawLog);
		}
		
		/**
		 * Same three rows, under the CPU failure branch.
		 */
		public String dumpSNMPString() {
			StringBuffer sb = new StringBuffer();
			
			sb.append(StringUtil.joinOIDs(DMI_CPU_LOG_OID, "1", cpuLogDatetime, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mSdf.format(mLogDateTime)).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_CPU_LOG_OID, "1", cpuLogInfo, mIndexStr)).append(",");
			sb.append("string").append(",");
			sb.append(mRawLog).append("\n");
			
			sb.append(StringUtil.joinOIDs(DMI_CPU_LOG_OID, "1", cpuLogIndex, mIndexStr)).append(",");
			sb.append("integer").append(",");
			sb.append(mIndexStr).append("\n");
			
			return sb.toString();
		}
	}
}
