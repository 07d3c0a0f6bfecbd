/*
 * Gets physical memory rows from PhysicalMemoryInfo with the given support object. Only when that
 * yields no rows does it fall back to a new DmiPhysicalMemoryInfo, which runs dmidecode.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxPhysicalMemoryInfo extends AbstractPhysicalMemoryInfo
{

	private Logger logger = LoggerFactory.getLogger(LinuxPhysicalMemoryInfo.class);

	public LinuxPhysicalMemoryInfo(ISysInfoSupport aSysInfoSupport)
	{
		super();
		this.mSysInfoSupport = aSysInfoSupport;
	}

	public String[][] getRecords()
	{
		String[][] result = new PhysicalMemoryInfo(mSysInfoSupport).getRecords();

		if (0 == result.length)
		{
			logger.info("Failed to get SMBIOS, try to parse dmidecode...");
			result = new DmiPhysicalMemoryInfo().getRecords();
		}
		logger.debug("{} physical memory found.", result.length);
		return result;
	}

}
