/*
 * Turns BIOS event log lines into typed events and counts them against time limits. Each line is
 * parsed by the DMIEventLogMgr singleton, and unparsable lines are dropped. readBiosLogFromFile
 * groups raw lines by error type, and convertDmiEventLogs turns lines into event objects for the
 * ECC counters. Both filter by a look-back window measured from the current clock, so results
 * change as time passes.
 */
package com.velvera.ssm.common.bioslog;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the BIOS log file (lines "date,time,type[,handler]") and checks events against
 * BiosLogCondition limits.
 */
public class BiosLogUtil {

	private static Logger logger = LoggerFactory.getLogger(BiosLogUtil.class);
	/**
	 * A count followed by a unit, such as "7d"; unlike conditions it also accepts w for weeks,
	 * while m is minutes and M is months.
	 */
	private static final Pattern DURATION = Pattern.compile("(\\d+)([msdMhyw])");

	private BiosLogUtil() {
	}

	public static BiosLogCondition createBiosLogCondition(String aCondition) {
		return new BiosLogCondition(aCondition);
	}

	/**
	 * Every condition found in the text ("m1d1,M1d0"), by key letter; a later one with the same key
	 * wins. Text without conditions (e.g. "-1") gives an empty map.
	 */
	public static Map<String, BiosLogCondition> createBiosLogConditionMap(String aConditions) {
		Map<String, BiosLogCondition> map = new LinkedHashMap<>();
		// find scans for tokens anywhere, so commas or other text between them are ignored.
		Matcher m = BiosLogCondition.CONDITION.matcher(aConditions == null ? "" : aConditions);
		while (m.find()) {
			BiosLogCondition c = new BiosLogCondition(m.group());
			// Keys are case-sensitive, so m and M stay apart; "m1d1,m7d3" keeps only m7d3.
			map.put(c.key, c);
		}
		return map;
	}

	/**
	 * The log lines newer than aDuration before now, by type (LogCleared markers under their own
	 * type); a missing file gives an empty map.
	 */
	public static Map<LogErrorTypeEnum, List<String>> readBiosLogFromFile(String aPath, String aDuration) {
		Map<LogErrorTypeEnum, List<String>> map = new EnumMap<>(LogErrorTypeEnum.class);
		File f = new File(aPath);
		if (!f.exists())
			return map;
		String content;
		try {
			content = FileUtil.getContent(f);
		} catch (IOException e) {
			logger.warn("Fails to read BIOS log {}: {}", aPath, e.getMessage());
			return map;
		}
		// Splits on \n only; toLog trims each line, which removes a trailing \r.
		for (String line : content.split("\n")) {
			DMIEventLog log = toLog(line);
			// Trimmed raw lines are stored, so convertDmiEventLogs can parse them again later.
			if (log != null && isWithin(log, aDuration))
				map.computeIfAbsent(log.getLogErrorTypeEnum(), k -> new ArrayList<>()).add(line.trim());
		}
		return map;
	}

	/** The events of the given log lines newer than aDuration before now; null lines give none. */
	public static List<DMIEventLog> convertDmiEventLogs(String aDuration, List<String> aLines) {
		List<DMIEventLog> logs = new ArrayList<>();
		if (aLines == null)
			return logs;
		for (String line : aLines) {
			DMIEventLog log = toLog(line);
			if (log != null && isWithin(log, aDuration))
				logs.add(log);
		}
		return logs;
	}

	/** Correctable (single-bit) ECC events of one DIMM (bank + device locator, or "NA"). */
	public static int checkSingleEccCount(String aDimmKey, List<DMIEventLog> aLogs) {
		return countDimmEvents(aDimmKey, aLogs, LogErrorTypeEnum.SINGLE_BIT_ECC);
	}

	/** Uncorrectable (multi-bit) ECC events of one DIMM (bank + device locator, or "NA"). */
	public static int checkMultiEccCount(String aDimmKey, List<DMIEventLog> aLogs) {
		return countDimmEvents(aDimmKey, aLogs, LogErrorTypeEnum.MULTI_BIT_ECC);
	}

	private static int countDimmEvents(String aDimmKey, List<DMIEventLog> aLogs, LogErrorTypeEnum aType) {
		int count = 0;
		for (DMIEventLog log : aLogs) {
			Map<String, Object> json = log.getJsonData();
			// Counts only events of the wanted type that carry parsed JSON data.
			if (log.getLogErrorTypeEnum() != aType || json == null)
				continue;
			// A missing locator turns into the text "null" and then "NULL".
			String bank = String.valueOf(json.get("BankLocator")).toUpperCase(Locale.ENGLISH).trim();
			String device = String.valueOf(json.get("DeviceLocator")).toUpperCase(Locale.ENGLISH).trim();
			// Example: bank "P0 CHANNEL A" and device "DIMM 0" give "P0 CHANNEL ADIMM 0"; a device
			// of "NA" makes the key "NA" whatever the bank.
			String key = "NA".equals(device) ? "NA" : bank + device;
			// aDimmKey must not be null; it is trimmed and compared ignoring case.
			if (key.equalsIgnoreCase(aDimmKey.trim()))
				count++;
		}
		return count;
	}

	private static DMIEventLog toLog(String aLine) {
		if (aLine.trim().isEmpty())
			return null;
		DMIEventLog log = DMIEventLogMgr.getInstance().createDMIEventLog(aLine.trim());
		// A null result makes both callers skip the line.
		if (log != null)
			log.setRawData(aLine.trim());
		return log;
	}

	/** Logs without a date, or with a duration that does not parse, always count. */
	private static boolean isWithin(DMIEventLog aLog, String aDuration) {
		Matcher m = DURATION.matcher(aDuration == null ? "" : aDuration.trim());
		// Without a date the age is unknown, and a duration that does not parse sets no limit, so
		// both keep the event.
		if (aLog.getLogDate() == null || !m.matches())
			return true;
		Calendar from = Calendar.getInstance();
		// The count is negated so Calendar.add moves back from now; "3d" puts from three days ago.
		int n = -Integer.parseInt(m.group(1));
		switch (m.group(2)) {
			case "s": from.add(Calendar.SECOND, n); break;
			case "m": from.add(Calendar.MINUTE, n); break;
			case "h": from.add(Calendar.HOUR_OF_DAY, n); break;
			case "d": from.add(Calendar.DAY_OF_MONTH, n); break;
			case "w": from.add(Calendar.WEEK_OF_YEAR, n); break;
			case "M": from.add(Calendar.MONTH, n); break;
			// The only unit left after the pattern is y, for years.
			default: from.add(Calendar.YEAR, n); break;
		}
		// Both bounds are inclusive: an event exactly at the cutoff counts, and one dated after
		// now is excluded.
		return !aLog.getLogDate().before(from.getTime()) && !aLog.getLogDate().after(new Date());
	}
}
