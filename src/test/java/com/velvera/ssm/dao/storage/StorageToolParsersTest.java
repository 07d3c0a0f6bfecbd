/*
 * Feeds fixed tool outputs to the project's storage parsers and checks what they extract.
 * SMARTHardDrive runs the smartctl under the home folder's bin and turns its answers into a
 * status, failing attributes and raw fields per device. SAS2ModelImp lists SAS devices, and the
 * LSI readers parse MegaCli text given inline: adapter numbers first, then disks per adapter, each
 * disk's fields taken only from its own block.
 */
package com.velvera.ssm.dao.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.dao.storage.bean.DeviceBean;
import com.velvera.ssm.dao.storage.bean.SMARTBean;
import com.velvera.ssm.dao.storage.enu.SMARTStatusEnum;
import com.velvera.ssm.dao.storage.internal.SAS2ModelImp;
import com.velvera.ssm.sysinfo.element.ElementRecord;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storagepd.impl.LSIStoragePDInfo;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The project's smartctl and sas2ircu parsers over the stand-in tools' sample outputs
 * (bin/smartctl, libs/native/sas2ircu of the home folder).
 */
class StorageToolParsersTest {

	/**
	 * Built once with the smartctl path under SD5_PATH, so every test uses that program's sample
	 * devices.
	 */
	static final SMARTHardDrive SMART = new SMARTHardDrive(Paths.get(Consts.SD5_PATH, "bin", "smartctl").toString());

	@Test
	void smartHealthAndAttributes() {
		assertTrue(SMART.isSmartCtlReady());
		assertEquals("WD-WCC4N0000002", SMART.getSerialNo("/dev/sdb"));
		// Passing overall with no failing attribute gives OK.
		assertEquals(SMARTStatusEnum.OK, SMART.getSMARTStatus("/dev/sda"));
		// PASSED overall but an attribute failing now: a warning
		assertEquals(SMARTStatusEnum.WARN, SMART.getSMARTStatus("/dev/sdb"));
		// A MegaRAID-addressed device takes the whole "-d megaraid,7 /dev/sg0" string as its
		// device argument and must read as CRITICAL.
		assertEquals(SMARTStatusEnum.CRITICAL, SMART.getSMARTStatus("-d megaraid,7 /dev/sg0"));
		// An unknown device yields UNAVAILABLE rather than an exception.
		assertEquals(SMARTStatusEnum.UNAVAILABLE, SMART.getSMARTStatus("/dev/sdx"));
		List<SMARTBean> failing = SMART.getFailAttributes("/dev/sdb");
		assertEquals(1, failing.size());
		assertEquals("Airflow_Temperature_Cel", failing.get(0).getAttributeName());
		assertEquals("FAILING_NOW", failing.get(0).getWhenFailed());
		assertTrue(SMART.getFailAttributes("/dev/sda").isEmpty());
		assertEquals("Western Digital Red", SMART.getSMARTInfo("/dev/sda").get("Model Family").getAsString());
	}

	@Test
	void sasDevicesAreListedWithEnclosureSlotAndSerial() {
		List<DeviceBean> disks = new SAS2ModelImp().getAllDeviceInfo();
		assertEquals(2, disks.size());
		// The second disk is at enclosure 1, slot 1, and carries the same serial number that
		// smartctl reports for /dev/sdb.
		assertEquals(1, disks.get(1).getEnclosure());
		assertEquals(1, disks.get(1).getSlot());
		assertEquals("WD-WCC4N0000002", disks.get(1).getSerialNo());
	}

	@Test
	void megaCliAdapterNumbersAndDiskPositions() {
		LSIStorageAdapterInfo adapters = new LSIStorageAdapterInfo();
		// The BBU content is given as empty, so only the adapter text passed below is parsed.
		adapters.setBBUStatusContent("");
		// Each "Adapter #N" header yields N, in order, so two headers give 0 and 1.
		assertEquals(List.of(0, 1), adapters.getAdapterNumbers(
				"Adapter #0\n\nProduct Name    : LSI MegaRAID SAS 9260-8i\n\nAdapter #1\n\nProduct Name    : LSI MegaRAID SAS 9260-8i\n"));

		LSIStoragePDInfo disks = new LSIStoragePDInfo();
		// Only adapter 0 is read, matching the single header in the text below.
		disks.setAdapterNumbers(List.of(0));
		String[][] records = disks.execute("Adapter #0\n\n"
				+ "Enclosure Device ID: 252\nSlot Number: 0\nFirmware state: Online, Spun Up\nDrive's position: DiskGroup: 12, Span: 0, Arm: 0\n\n"
				+ "Enclosure Device ID: 252\nSlot Number: 1\nFirmware state: Online, Spun Up\nDrive's position: DiskGroup: 3, Span: 0, Arm: 1\nForeign State: Foreign\n\n"
				+ "Enclosure Device ID: 252\nSlot Number: 2\nFirmware state: Online, Spun Up\nDrive's position: DiskGroup: 3, Span: 0, Arm: 0\n");
		// The DiskGroup value comes from the "Drive's position" line, here 12.
		assertEquals("12", ElementRecord.get(records[0], "DiskGroup ID"));
		// the first disk's text ends at the next disk: its Foreign State is not the second disk's
		assertEquals("", ElementRecord.get(records[0], "Foreign State"));
	}
}
