/*
 * Reads the current BIOS event logs through BiosLogReaderFactory, sorts them by date and renders
 * one comma-separated line per log. BiosLogPlugin uses each line as a table key. The key-value map
 * behind getData and setData plays no part in reading logs.
 */
package com.velvera.ssm.agent.plugin.bioslog;

import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.sysinfo.element.bioslog.BiosLogReaderFactory;
import com.velvera.ssm.sysinfo.element.bioslog.impl.LogDateComparator;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DMIEventLogDS implements ILogDataSource {

	private static Logger logger = LoggerFactory.getLogger(DMIEventLogDS.class);
	private Map<String, Object> mData = new HashMap<String, Object>();

	@Override
	public Object getData(String aKey) {
		return mData.get(aKey);
	}

	@Override
	public void setData(String aKey, Object aData) {
		mData.put(aKey, aData);

	}

	@Override
	public String getLogs() {
		List<DMIEventLog> logs = BiosLogReaderFactory.find();
		logger.debug("Total {} logs are found.", logs.size());
		return getLogString(logs);
	}

	// Sorts the logs by date and renders one "date,time,type,handler" line per log
	private String getLogString(List<DMIEventLog> aLogs) {
		if (null == aLogs)
			return null;

		StringBuilder sb = new StringBuilder();
		// This sorts the list returned by the reader in place.
		Collections.sort(aLogs, new LogDateComparator());
		for (DMIEventLog log : aLogs) {

			// A log without a date still produces a line, but it starts with a comma and has empty
			// date and time fields.
			if (null != log.getLogDate()) {
				// After the space becomes a comma, the line reads date,time,type,handler.
				String str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").format(log.getLogDate()).replace(" ", ",");
				sb.append(str);
			}
			sb.append(",");
			sb.append(log.getLogErrorTypeEnum().getFullName());
			sb.append(",");
			sb.append(log.getHandler());
			sb.append("\n");
		}
		return sb.toString();
	}
}
