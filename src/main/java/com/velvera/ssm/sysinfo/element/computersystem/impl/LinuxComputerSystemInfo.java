/*
 * Picks a Linux computer-system source. It first tries the SMBIOS-based ComputerSystemInfo with
 * this object's factory and support objects. Only when that returns no rows does it fall back to
 * DmiComputerSystemInfo, whose constructor runs dmidecode, so that command runs only on fallback.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxComputerSystemInfo extends AbstractComputerSystemInfo {

	private static Logger logger = LoggerFactory
			.getLogger(LinuxComputerSystemInfo.class);

	public LinuxComputerSystemInfo(IElementInfoFactory aElementFactory,
			ISysInfoSupport aSysInfoSupport) {
		mElementFactory = aElementFactory;
		mSysInfoSupport = aSysInfoSupport;
	}

	@Override
	public String[][] getRecords() {
		String[][] result = (new ComputerSystemInfo(mElementFactory,
				mSysInfoSupport)).getRecords();
		if (0 == result.length)
			result = (new DmiComputerSystemInfo()).getRecords();

		logger.debug("{} computer system found.",
				Integer.valueOf(result.length));

		return result;
	}
}
