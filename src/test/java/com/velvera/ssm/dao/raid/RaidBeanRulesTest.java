package com.velvera.ssm.dao.raid;

import static org.junit.jupiter.api.Assertions.*;

import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.plugin.ExitCodeEnum;

import org.junit.jupiter.api.Test;

/**
 * Health rules the RAID beans give to the plugin, web page and alerts.
 */
class RaidBeanRulesTest {

	static PhysicalDeviceBean pd(String aState, Integer aMediaErrors, String aPort0) {
		PhysicalDeviceBean pd = new PhysicalDeviceBean();
		pd.setFirmwareState(aState);
		pd.setMediaErrorCount(aMediaErrors);
		pd.setPort0Status(aPort0);
		return pd;
	}

	@Test
	void physicalDriveStatusFollowsStatePortsAndCounters() {
		assertEquals(0, pd("Online", 0, "Active").getStatus());
		assertEquals(0, pd("Global Hotspare", null, "Active").getStatus());
		assertEquals(ExitCodeEnum.WARNING, pd("Rebuild", 0, "Active").getFWStatus());
		assertEquals(1, pd("Rebuild", 0, "Active").getStatus());
		assertEquals(2, pd("Offline", 0, "Active").getStatus());
		assertEquals(2, pd("Unconfigured Bad", 0, "Active").getStatus());
		assertEquals(2, pd("Online", 3, "Active").getStatus());
		assertEquals(2, pd("Rebuild", 0, "Failed").getStatus());
		// a drive with one port (port 1 unset) is not faulted by it
		assertTrue(pd("Online", 0, "Active").getPort1State());
	}

	@Test
	void virtualDriveStatusFollowsState() {
		VirtualDriveBean vd = new VirtualDriveBean();
		vd.setState("Optimal");
		assertEquals(0, vd.getStatus());
		vd.setState("Partially Degraded");
		assertEquals(1, vd.getStatus());
		vd.setState("OffLine");
		assertEquals(2, vd.getStatus());
	}

	@Test
	void bbuStatusFollowsPresenceAndState() {
		AdapterBean a = new AdapterBean();
		a.setBbu("Present");
		a.setBbuState("Optimal");
		assertEquals(0, a.getBbuStatus());
		a.setBbuState("Learning");
		assertEquals(1, a.getBbuStatus());
		a.setBbuState("Failed");
		assertEquals(2, a.getBbuStatus());
		a.setBbu("Absent");
		a.setBbuState("");
		assertEquals(2, a.getBbuStatus());
		assertEquals("BBU is absent", a.getBbuStatusInfoMsg("BBU"));
	}
}
