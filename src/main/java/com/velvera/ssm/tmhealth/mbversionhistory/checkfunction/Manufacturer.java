/*
 * Reads the manufacturer of the first baseboard element from the system-information factory for
 * comparison with an expected value.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Manufacturer extends GenericMBHWVersionCheckFunction {
	static Logger logger = LoggerFactory.getLogger(Manufacturer.class);
	
	public Manufacturer(String aExpectedResult) {
		super("Manufacturer", aExpectedResult);
	}

	@Override
	public String getResult() {
		// Stays null when no element exists or an exception is caught. MBVersion skips a check
		// function whose result is null, so that check does not count as passed.
		String result = null;
		
		// To get the manufacturer of motherboard by SysInfo Plugin.
		try {
			// To get the first baseboard of element to use
			IElement element = OSPlatform.
					getDefaultSysInfoFactory().
					getObject(SysInfoNameEnum.baseboard).
					getFirst();
			if(null != element) {
				Baseboard mb = (Baseboard)element;
				result = mb.getManufacturer();
			}
		} catch (Exception e) {
			logger.error("Fails to use systeminfo for getting the manufacturer of motherboard.",e);
		}
		logger.debug("getResult() returns:{}", result);
		
		return result;
	}
}
