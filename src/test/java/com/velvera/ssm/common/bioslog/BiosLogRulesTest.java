/*
 * Parses BIOS event log lines through the DMIEventLogMgr singleton, then filters the parsed events
 * by error type. Lines with three fields and with an extra fourth field are both accepted, and an
 * unparsable line yields null, which the loop drops. The filter result is checked for its count
 * and its date order.
 */
package com.velvera.ssm.common.bioslog;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Log lines of every shape and events picked by type, in date order.
 */
class BiosLogRulesTest {

	@Test
	void eventsFilterByType() {
		DMIEventLogMgr mgr = DMIEventLogMgr.getInstance();
		List<DMIEventLog> logs = new ArrayList<>();
		// The two CPU Failure lines are given newest first, so the order check below shows that
		// the filter sorts by date rather than keeping input order.
		for (String l : new String[] { "2026-03-02,10:00:00.00,CPU Failure,0B@{}", "2026-01-05,08:00:00.00,POST Error",
				"2026-03-01,09:00:00.00,CPU Failure", "bad line" }) {
			DMIEventLog log = mgr.createDMIEventLog(l);
			// createDMIEventLog returns null for "bad line", so only three of the four lines are
			// kept.
			if (log != null)
				logs.add(log);
		}
		assertEquals(3, logs.size());
		List<DMIEventLog> cpu = mgr.getDMIEventLogByType(logs, LogErrorTypeEnum.valueOf(0x0B));
		assertEquals(2, cpu.size());
		// Oldest first: with the input given newest first, this holds only if the result was
		// sorted ascending.
		assertTrue(cpu.get(0).getLogDate().before(cpu.get(1).getLogDate()));
	}
}
