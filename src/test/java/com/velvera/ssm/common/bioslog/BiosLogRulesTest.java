package com.velvera.ssm.common.bioslog;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BIOS log conditions, reading the log file and filtering events by type, date and DIMM.
 */
class BiosLogRulesTest {

	/** A log line as the BIOS log file holds it, aDaysAgo days before now. */
	static String line(int aDaysAgo, LogErrorTypeEnum aType, String aJson) {
		Date d = new Date(System.currentTimeMillis() - aDaysAgo * 86400000L - 60000L);
		return new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SS").format(d) + "," + aType.getFullName()
				+ (aJson == null ? "" : ",0108@" + aJson);
	}

	@Test
	void conditionsParse() {
		BiosLogCondition c = BiosLogUtil.createBiosLogCondition("p3d7");
		assertEquals("3d", c.dateLimitStr);
		assertEquals(7, c.failNum);
		Map<String, BiosLogCondition> map = BiosLogUtil.createBiosLogConditionMap("m1d1,M2y0");
		assertEquals(1, map.get("m").failNum);
		assertEquals("2y", map.get("M").dateLimitStr);
		assertTrue(BiosLogUtil.createBiosLogConditionMap("-1").isEmpty());
		assertThrows(IllegalArgumentException.class, () -> new BiosLogCondition("x1d1"));
	}

	@Test
	void fileIsReadByTypeAndPeriodAndEccCountedPerDimm(@TempDir Path aDir) throws Exception {
		String dimmA = "{\"BankLocator\":\"P0_Node0_Channel0_Dimm0\",\"DeviceLocator\":\"P1-DIMMA1\"}";
		String unknown = "{\"BankLocator\":\"NA\",\"DeviceLocator\":\"NA\"}";
		Path f = aDir.resolve("bioslogs.txt");
		Files.write(f, List.of(line(0, LogErrorTypeEnum.SINGLE_BIT_ECC, dimmA), line(3, LogErrorTypeEnum.SINGLE_BIT_ECC, dimmA),
				line(0, LogErrorTypeEnum.SINGLE_BIT_ECC, unknown), line(1000, LogErrorTypeEnum.MULTI_BIT_ECC, dimmA),
				line(0, LogErrorTypeEnum.CPU_FAILURE, "{\"CpuIndex\":2}"), line(0, LogErrorTypeEnum.SSM_LOG_CLEARED, null), ""));
		Map<LogErrorTypeEnum, List<String>> map = BiosLogUtil.readBiosLogFromFile(f.toString(), "2y");
		assertEquals(3, map.get(LogErrorTypeEnum.SINGLE_BIT_ECC).size());
		assertNull(map.get(LogErrorTypeEnum.MULTI_BIT_ECC));
		List<DMIEventLog> lastDay = BiosLogUtil.convertDmiEventLogs("1d", map.get(LogErrorTypeEnum.SINGLE_BIT_ECC));
		assertEquals(2, lastDay.size());
		assertEquals(1, BiosLogUtil.checkSingleEccCount("P0_Node0_Channel0_Dimm0P1-DIMMA1", lastDay));
		assertEquals(1, BiosLogUtil.checkSingleEccCount("NA", lastDay));
		assertEquals(0, BiosLogUtil.checkMultiEccCount("P0_Node0_Channel0_Dimm0P1-DIMMA1", lastDay));
		DMIEventLog cpu = BiosLogUtil.convertDmiEventLogs("1d", map.get(LogErrorTypeEnum.CPU_FAILURE)).get(0);
		assertEquals("2", cpu.getJsonData().get("CpuIndex").toString());
		assertTrue(BiosLogUtil.readBiosLogFromFile(aDir.resolve("none.txt").toString(), "2y").isEmpty());
	}

	@Test
	void eventsFilterByTypeAndDateRange() {
		DMIEventLogMgr mgr = DMIEventLogMgr.getInstance();
		List<DMIEventLog> logs = new ArrayList<>();
		for (String l : new String[] { "2026-03-02,10:00:00.00,CPU Failure,0B@{}", "2026-01-05,08:00:00.00,POST Error",
				"2026-03-01,09:00:00.00,CPU Failure", "bad line" }) {
			DMIEventLog log = mgr.createDMIEventLog(l);
			if (log != null)
				logs.add(log);
		}
		assertEquals(3, logs.size());
		List<DMIEventLog> cpu = mgr.getDMIEventLogByType(logs, LogErrorTypeEnum.valueOf(0x0B));
		assertEquals(2, cpu.size());
		assertTrue(cpu.get(0).getLogDate().before(cpu.get(1).getLogDate()));
		assertEquals("0B@{}", cpu.get(1).getHandler());
		Date from = new Date(126, 1, 28), to = new Date(126, 2, 2);
		assertEquals(1, mgr.getDMIEventLogByDateRange(cpu, from, to).size());
		assertEquals(LogErrorTypeEnum.NULL, LogErrorTypeEnum.valueOf(-1));
		assertEquals(LogErrorTypeEnum.SSM_LOG_CLEARED, LogErrorTypeEnum.parseString("LogCleared"));
	}
}
