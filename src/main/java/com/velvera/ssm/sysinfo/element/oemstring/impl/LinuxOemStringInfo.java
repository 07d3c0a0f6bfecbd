/*
 * Returns OEM strings from the ISysInfoSupport-backed OemStringInfo, and falls back to dmidecode
 * parsing only when that yields no rows.
 */
package com.velvera.ssm.sysinfo.element.oemstring.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxOemStringInfo extends AbstractOemStringInfo {
	private static Logger logger = LoggerFactory.getLogger(LinuxOemStringInfo.class);

	public LinuxOemStringInfo(ISysInfoSupport aSysInfoSupport) {
		mSysInfoSupport = aSysInfoSupport;
	}

	@Override
	public String[][] getRecords() {
		String[][] result = new OemStringInfo(mSysInfoSupport).getRecords();
		if (0 == result.length) {
			// The DmiOemStringInfo constructor runs dmidecode, so the command runs only on this
			// fallback path.
			result = new DmiOemStringInfo().getRecords();
		}

		logger.debug("{} Oem String found.", result.length);
		return result;
	}

}
