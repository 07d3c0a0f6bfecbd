/*
 * Gets processor records from ProcessorInfo, falls back to dmidecode parsing only when that yields
 * no rows, and then logs the count.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxProcessorInfo extends AbstractProcessor {
	private static Logger logger = LoggerFactory.getLogger(LinuxProcessorInfo.class);
	
	public LinuxProcessorInfo(ISysInfoSupport aSysInfoSupport) {
		mSysInfoSupport = aSysInfoSupport;
	}
	
	public String[][] getRecords() {
		String[][] result = new ProcessorInfo(mSysInfoSupport).getRecords();
	
		// DmiProcessorInfo runs dmidecode in its constructor, so that command runs only on this
		// path.
		if (0 == result.length) {
			result = new DmiProcessorInfo().getRecords();
		}
			
		logger.debug("{} processor found.", result.length);
		return result;
	}
}
