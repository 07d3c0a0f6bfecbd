/*
 * Reads the version string of the first baseboard element from the system-information factory for
 * comparison with an expected value.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version extends GenericMBHWVersionCheckFunction {
	static Logger logger = LoggerFactory.getLogger(Version.class);
	
	private static final String VERSION = "Version";
	
	public Version(String aExpectedResult) {
		super(VERSION, aExpectedResult);
	}

	@Override
	public String getResult() {
		// Unlike Manufacturer, this defaults to an empty string. A missing element or a caught
		// exception therefore yields "" rather than null, and MBVersion compares "" against the
		// expected value instead of skipping the check.
		String version = "";
		
		// Use SysInfo Plugin to get the version of motherboard.
		try {
			// To get the first baseboard of element to use
			IElement element = OSPlatform.
					getDefaultSysInfoFactory().
					getObject(SysInfoNameEnum.baseboard).
					getFirst();
			if(null != element) {
				Baseboard mb = (Baseboard)element;
				version = mb.getVersion();
			}
		} catch (Exception e) {
			logger.error("Fails to use systeminfo for getting the version of motherboard.",e);
		}
		
		return version;
	}
}
