/*
 * Runs the processor, memory, compound and IPMI password actions in this JVM through AgentActions,
 * and the BIOS log actions through a separate agent process. Before all tests it writes three
 * events to the shared log file: a CPU failure three minutes ago and two multi-bit ECC errors on
 * an unknown DIMM two and one minutes ago. The file is deleted after all tests.
 */
package com.velvera.ssm.agent.plugin;

import static com.velvera.ssm.agent.plugin.AgentActions.*;
import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.agent.plugin.memory.PhysicalMemPlugin;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.cli.DefaultParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Processor, memory, BIOS log, compound and IPMI actions. The DMI event log cannot be read here
 * (no /dev/mem), so the events come from entries written to config/bioslogs.txt, the one file the
 * BIOS log plugin (./config) and the readers (SD5_PATH/config) share when run from the home folder.
 */
class HealthJobsTest {
	static final Path LOG = Paths.get(Consts.SD5_PATH, "config", "bioslogs.txt");

	/**
	 * Formats one log line dated aMinutesAgo before now (3 gives three minutes back), then the
	 * type's full name and the JSON detail behind the fixed 0B00@ prefix; the minutes are
	 * multiplied by 60000L so the product is a long.
	 */
	static String today(int aMinutesAgo, LogErrorTypeEnum aType, String aJson) {
		return new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss.SS").format(new Date(System.currentTimeMillis() - aMinutesAgo * 60000L))
				+ "," + aType.getFullName() + ",0B00@" + aJson;
	}

	@BeforeAll
	static void events() throws Exception {
		// NA for both locators makes the plugin report the DIMM as unknown, so the two ECC events
		// add up to "DIMM unknown: 2 time(s)".
		String unknownDimm = "{\"BankLocator\":\"NA\",\"DeviceLocator\":\"NA\"}";
		Files.write(LOG, List.of(today(3, LogErrorTypeEnum.CPU_FAILURE, "{\"CpuIndex\":1}"),
				today(2, LogErrorTypeEnum.MULTI_BIT_ECC, unknownDimm), today(1, LogErrorTypeEnum.MULTI_BIT_ECC, unknownDimm)));
	}

	@AfterAll
	static void clean() throws Exception {
		Files.deleteIfExists(LOG);
	}

	@Test
	void processorCountAndCpuFailures() throws Exception {
		// With -1 and p1d0, the CPU1 failure of the last day makes the result CRITICAL; the same
		// events with p1d1 give OK, and 99 as the first argument gives CRITICAL.
		IPluginState state = run("processor_health", "-1", "p1d0");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		assertTrue(state.getSummary().contains("CPU error") && state.getSummary().contains("CPU1: 1 time(s) in 1 day(s)"),
				state.getSummary());
		state = run("processor_health", "-1", "p1d1");
		assertEquals(ExitCodeEnum.OK, state.getExitCode(), state.getSummary());
		assertEquals(ExitCodeEnum.CRITICAL, run("processor_health", "99", "p1d1").getExitCode());
	}

	@Test
	void memoryCountAndEccEvents() throws Exception {
		// A count of 99 fails the DIMM count check, which leads the summary, and the two
		// unknown-DIMM UECC events are still listed after it.
		IPluginState state = run("memory_health", "99", "m1d1,M1d0");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		assertTrue(state.getSummary().startsWith("DIMM number is incorrect, expect:99"), state.getSummary());
		assertTrue(state.getSummary().contains("UECC error") && state.getSummary().contains("DIMM unknown: 2 time(s)"));
		assertTrue(run("memory_health", "-1", "m1d1,M1d2").getSummary().startsWith("Memory is OK; "));
		PhysicalMemPlugin plugin = new PhysicalMemPlugin();
		// The plugin is also run directly with only -r parsed by commons-cli, outside any agent
		// action, and that reset returns WARNING.
		IPluginState reset = plugin.execute(new PluginExecutionContextImp(new DefaultParser().parse(plugin.getOptions(), new String[] { "-r" })));
		assertEquals(ExitCodeEnum.WARNING, reset.getExitCode());
	}

	@Test
	void biosLogSyncAtAgentStartThenCountAndClear() throws Exception {
		// The range runs from yesterday to tomorrow in MM/dd/yyyy, so the events written minutes
		// ago fall inside it at any time of day.
		String day = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
		String nextDay = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
		try (AgentProcess agent = AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"))) {
			// the table comes with the first run of the scheduled sync, a moment after the port opens
			INrpePlusPacket reply = agent.queryWhile("bios_log!2!" + day + "-" + nextDay, t -> t.equals("BIOS table initialization error."));
			assertEquals(ExitCodeEnum.CRITICAL.ordinal(), AgentProcess.code(reply));
			assertEquals("Total number of bios logs is 2.", AgentProcess.text(reply));
			// A range in 2020 holds none of the written events and gives OK; after bios_log_clear
			// and the agent's close, the last line of the log must carry the cleared record type.
			assertEquals(ExitCodeEnum.OK.ordinal(), AgentProcess.code(agent.query("bios_log!2!01/01/2020-01/02/2020")));
			assertEquals("Total number of bios logs is 0", AgentProcess.text(agent.query("bios_log!8!*")));
			assertEquals("Clear bios log(s) successfully.", AgentProcess.text(agent.query("bios_log_clear")));
		}
		List<String> lines = Files.readAllLines(LOG);
		assertTrue(lines.get(lines.size() - 1).endsWith("," + LogErrorTypeEnum.SSM_LOG_CLEARED.getFullName()));
	}

	@Test
	void compoundRunsTheComponentActions() throws Exception {
		// Type p with p-1 and p1d0 gives the processor result; a bad flag string is rejected with
		// the exact format message, and type a includes the processor check in its summary.
		IPluginState state = run("compound_health", "p", "p-1", "p1d0", "0", "0");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		assertTrue(state.getSummary().contains("CPU1: 1 time(s)"), state.getSummary());
		assertEquals(ExitCodeEnum.CRITICAL, run("compound_health", "m", "m99", "m1d1", "0", "0").getExitCode());
		assertEquals("Invalid format: -bc x1", run("compound_health", "p", "p-1", "x1", "0", "0").getSummary());
		assertEquals("type z is not supported.", run("compound_health", "z", "p-1", "p1d0", "0", "0").getSummary());
		state = run("compound_health", "a", "p-1", "p1d0", "1", "1");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		assertTrue(state.getSummary().contains(">> Check Processor is CRITICAL"), state.getSummary());
	}

	@Test
	void ipmiPasswordChangeIsStored() throws Exception {
		Path prop = Paths.get(Consts.SD5_PATH, "config", "tmhealth.properties");
		// The finally block sets the password back to ADMIN, so every run starts from the same
		// stored value.
		try {
			IPluginState state = run("ipmi_password", "ADMIN", "Chang3d");
			assertEquals("Password updated successfully.", state.getSummary());
			assertTrue(Files.readAllLines(prop).contains("ipmi.password=Chang3d"));
		} finally {
			run("ipmi_password", "ADMIN", "ADMIN");
		}
	}
}
