/*
 * Before all tests it deletes the RAID cache, counts the BMC's SEL records, overwrites sda's SMART
 * health file with a failed result and starts one agent, whose scheduled jobs then rebuild the
 * cache and add a SEL record. Tests poll for those effects, then change the cache or the health
 * file and rewrite the caches in finally blocks. stop puts sda's original bytes and the BMC state
 * back.
 */
package com.velvera.ssm.agent.plugin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.velvera.ipmi.SELRecord;
import com.velvera.ssm.agent.AgentProcess;
import com.velvera.ssm.dao.raid.internal.LSIRAIDInfoController;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.protocol.nrpe.INrpePlusPacket;
import com.velvera.ssm.redfish.RedfishStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RAID, SMART and storage actions of an agent started on the sample machine of the stand-in
 * tools: one MegaRAID adapter (two RAID 1 drives, four disks, slot 3 failed) and two plain disks
 * (sdb with an attribute failing now). The plugins' scheduled jobs run at the agent's start.
 */
class StorageJobsTest {
	static final Path CACHE = Paths.get(LSIRAIDInfoController.getCacheFilePath());
	static final Path SDA = Paths.get("bin/smartctl.d/sda.health");
	/**
	 * The original sda health bytes, kept so that stop and the RAID-normal test can restore them.
	 */
	static byte[] sSda;
	static AgentProcess sAgent;
	/**
	 * SEL record count before the agent started; one more record than this shows that the SMART
	 * job wrote its entry.
	 */
	static int sSel;

	@BeforeAll
	static void start() throws Exception {
		Files.deleteIfExists(CACHE);
		sSel = RedfishStandIn.bmc().all("sel.").size();
		// sda fails its self-assessment: the first run of the scheduled SMART check reports it
		sSda = Files.readAllBytes(SDA);
		Files.writeString(SDA, "SMART overall-health self-assessment test result: FAILED!\n");
		sAgent = AgentProcess.start(AgentProcess.plainCfg("127.0.0.1"));
	}

	@AfterAll
	static void stop() throws Exception {
		if (sAgent != null)
			sAgent.close();
		Files.write(SDA, sSda);
		RedfishStandIn.restore();
	}

	/** The reply, asked again while the agent's DAOs are not ready yet. */
	static INrpePlusPacket query(String aRequest) throws Exception {
		return sAgent.queryWhile(aRequest, t -> t.startsWith("Please check your"));
	}

	@Test
	void raidSummaryFromTheCacheTheScheduledJobWrites() throws Exception {
		// Waits at most 60 × 500 ms, about 30 s, for a non-empty cache, then goes on and lets the
		// assertions fail if it never came.
		for (int i = 0; i < 60 && !(Files.exists(CACHE) && Files.size(CACHE) > 0); i++) {
			Thread.sleep(500);
		}
		INrpePlusPacket reply = query("raid_health");
		String summary = AgentProcess.text(reply);
		assertEquals(ExitCodeEnum.CRITICAL.ordinal(), AgentProcess.code(reply), summary);
		assertTrue(summary.startsWith("MegaRAID 9361-8i Controller \n-- 4 physical disk(s)\n"), summary);
		assertTrue(summary.contains("Virtual Drive 1 (RAID 1) is degraded"), summary);
		assertTrue(summary.contains("Physical Drive (Slot 3):  Media Error is 24, Other Error is 3"), summary);
		assertTrue(summary.endsWith("Firmware State is Offline\n"), summary);
		// a machine whose tool lists no adapter
		Files.writeString(CACHE, "[[],[],[]]");
		assertEquals("Please set up your RAID array first.", AgentProcess.text(query("raid_health")));
		new LSIRAIDInfoController().writeToCacheFile();
	}

	@Test
	void storageHealthCountsTheDisksWithSmartAndRaid() throws Exception {
		INrpePlusPacket reply = query("storage_health!6!1!1");
		String text = AgentProcess.text(reply);
		// 2 plain disks + 4 behind the RAID adapter
		assertEquals(ExitCodeEnum.CRITICAL.ordinal(), AgentProcess.code(reply), text);
		assertTrue(text.startsWith("6 physical disk(s) in the system."), text);
		assertTrue(text.contains("SMART warning") && text.contains("is degraded"), text);
	}

	@Test
	void storageHealthKeepsTheSmartWarningWhenRaidIsOk() throws Exception {
		// after the first runs of the scheduled jobs (the SMART check's SEL record, the RAID cache)
		for (int i = 0; i < 60 && (IpmiUtil.getSelRecords().size() == sSel || !Files.exists(CACHE)); i++) {
			Thread.sleep(500);
		}
		// sda healthy again, so SMART gives WARNING (sdb); the adapter without drives, so RAID gives OK
		byte[] sda = Files.readAllBytes(SDA);
		Files.write(SDA, sSda);
		new SMARTHardDrive().writeStorageAllinOneToCache();
		// Keeps only the first array, the adapters, and empties the other two, so RAID reports
		// normal while the SMART warning for sdb remains.
		String adapters = JsonParser.parseString(Files.readString(CACHE)).getAsJsonArray().get(0).toString();
		Files.writeString(CACHE, "[" + adapters + ",[],[]]");
		try {
			INrpePlusPacket reply = query("storage_health!2!1!1");
			String text = AgentProcess.text(reply);
			assertTrue(text.contains("SMART warning") && text.contains("The status of RAID is normal."), text);
			assertEquals(ExitCodeEnum.WARNING.ordinal(), AgentProcess.code(reply), text);
		} finally {
			Files.write(SDA, sda);
			new SMARTHardDrive().writeStorageAllinOneToCache();
			new LSIRAIDInfoController().writeToCacheFile();
		}
	}

	@Test
	void smartCheckJobAddsASelRecordForADiskFoundFailed() throws Exception {
		for (int i = 0; i < 60 && IpmiUtil.getSelRecords().size() == sSel; i++) {
			Thread.sleep(500);
		}
		List<SELRecord> sel = IpmiUtil.getSelRecords();
		assertEquals(sSel + 1, sel.size());
		// Exactly one new record is expected, at index sSel, and it must be the SMART failure
		// assertion for drive slot HDD1.
		assertTrue(sel.get(sSel).toString().endsWith(" | Drive Slot HDD1 | SMART check failure - Asserted"), sel.toString());
	}
}
