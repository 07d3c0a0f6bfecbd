package com.velvera.ssm.agent.plugin;

import static com.velvera.ssm.agent.plugin.AgentActions.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velvera.ssm.agent.plugin.raid.LSIRaidPlugin;
import com.velvera.ssm.agent.plugin.smarthd.SMARTHDPlugin;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.dao.raid.internal.LSIRAIDInfoController;
import com.velvera.ssm.dao.raid.internal.RaidControlDaoImp;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * RAID, SMART and storage actions on the sample machine of the stand-in tools: one MegaRAID
 * adapter (two RAID 1 drives, four disks, slot 3 failed) and two plain disks (sdb with an
 * attribute failing now).
 */
class StorageJobsTest {
	static final Path CACHE = Paths.get(LSIRAIDInfoController.getCacheFilePath());

	/** The inventory DAOs (with the storage ones) and the RAID cache the agent keeps. */
	@BeforeAll
	static void dao() throws Exception {
		if (ServiceLocator.getInstance() == null)
			new ClassPathXmlApplicationContext("systeminfodao.xml");
		new LSIRAIDInfoController().writeToCacheFile();
	}

	static boolean standInsOnPath() {
		String first = null;
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (Files.isExecutable(Paths.get(dir, "smartctl"))) {
				first = Paths.get(dir).toAbsolutePath().normalize().toString();
				break;
			}
		}
		return Paths.get(Consts.SD5_PATH, "bin").toAbsolutePath().normalize().toString().equals(first);
	}

	static Map<String, String> disk(String aName, String aSerial) {
		Map<String, String> d = new LinkedHashMap<>();
		d.put("Name", aName);
		d.put("Serial Number", aSerial);
		d.put("Controller", "SAS2008");
		d.put("Interface Type", "SATA");
		d.put("SmartIndex", aName);
		return d;
	}

	@Test
	void raidSummaryFromTheCacheTheScheduledActionWrites() throws Exception {
		Files.deleteIfExists(CACHE);
		runJob(new LSIRaidPlugin(), "lsiraid_check_cache", Map.of());
		assertTrue(Files.size(CACHE) > 0);
		IPluginState state = run("raid_health");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		String summary = state.getSummary();
		assertTrue(summary.startsWith("MegaRAID 9361-8i Controller \n-- 4 physical disk(s)\n"), summary);
		assertTrue(summary.contains("Virtual Drive 1 (RAID 1) is degraded"), summary);
		assertTrue(summary.contains("Physical Drive (Slot 3):  Media Error is 24, Other Error is 3"), summary);
		assertTrue(summary.endsWith("Firmware State is Offline\n"), summary);
		RaidControlDaoImp dao = (RaidControlDaoImp) ServiceLocator.getService("raidControlDao");
		AdapterBean adapter = dao.getAdapters(1).get(0);
		assertEquals(2, adapter.getStatus());
		assertEquals(0, adapter.getBbuStatus());
		assertEquals(2, dao.getDeviceGroupsByAdapterID(1, 0).size());
		assertEquals(2, dao.getPhyDevicesByDiskGroupID(1, 0, 1).size());
		// adapter, BBU, two virtual drives, four slots
		assertEquals(8, dao.getRaidItemBeans().size());
		// a machine whose tool lists no adapter
		Files.writeString(CACHE, "[[],[],[]]");
		assertEquals("Please set up your RAID array first.", run("raid_health").getSummary());
		new LSIRAIDInfoController().writeToCacheFile();
	}

	@Test
	void smartHealthAndDiskCountFromTheCache() throws Exception {
		assumeTrue(standInsOnPath(), "smartctl stand-in is not first on PATH");
		// disks new to a saved storage configuration are not reported until they are detected again
		Files.deleteIfExists(Paths.get("config/storageconfig.xml"));
		new SMARTHardDrive().writeStorageAllinOneToCache(List.of(disk("/dev/sda", "WD-WCC4N0000001"), disk("/dev/sdb", "WD-WCC4N0000002")));
		IPluginState state = run("smart_check_cache", "1");
		assertEquals(ExitCodeEnum.WARNING, state.getExitCode(), state.getSummary());
		assertTrue(state.getSummary().startsWith("SAS2008\n-- 2 physical disk(s)\n-- SMART warning: /dev/sdb(WD-WCC4N0000002)"),
				state.getSummary());
		// storage: 2 plain disks + 4 behind the RAID adapter, SMART and RAID checks included
		state = run("storage_health", "6", "1", "1");
		assertEquals(ExitCodeEnum.CRITICAL, state.getExitCode());
		assertTrue(state.getSummary().startsWith("6 physical disk(s) in the system."), state.getSummary());
		assertTrue(state.getSummary().contains("SMART warning") && state.getSummary().contains("is degraded"));
	}

	@Test
	void smartCheckTellsTheListenersWhichAddSelRecords() throws Exception {
		assumeTrue(standInsOnPath(), "smartctl stand-in is not first on PATH");
		int before = IpmiUtil.getSelRecords().size();
		// the last run found both disks of the SAS HBA (slots 0 and 1) OK
		LinkedHashMap<String, ExitCodeEnum> last = new LinkedHashMap<>(Map.of("0", ExitCodeEnum.OK, "1", ExitCodeEnum.OK));
		Map<String, Object> data = Map.of(IPluginExecutionContext.class.getName(), new PluginExecutionContextImp(agent()),
				"DiskStatusMap", last);
		runJob(new SMARTHDPlugin(), "smart_check", data);
		assertEquals(ExitCodeEnum.WARNING, last.get("1"));
		assertEquals(before + 1, IpmiUtil.getSelRecords().size());
		// the same state on the next run adds nothing
		runJob(new SMARTHDPlugin(), "smart_check", data);
		assertEquals(before + 1, IpmiUtil.getSelRecords().size());
	}
}
