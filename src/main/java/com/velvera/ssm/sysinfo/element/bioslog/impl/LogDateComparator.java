/*
 * Comparator that sorts DMI event logs by log date, putting undated logs before dated ones.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.bioslog.DMIEventLog;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders event logs oldest first; logs without a date come first.
 */
public class LogDateComparator implements Comparator<DMIEventLog> {

	@Override
	public int compare(DMIEventLog aLog1, DMIEventLog aLog2) {
		Date d1 = aLog1.getLogDate();
		Date d2 = aLog2.getLogDate();
		// For undated logs: both null gives 0-0 = 0; only the first null gives 0-1 = -1, so it
		// sorts first; only the second null gives 1-0 = 1.
		if (d1 == null || d2 == null)
			return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
		return d1.compareTo(d2);
	}
}
