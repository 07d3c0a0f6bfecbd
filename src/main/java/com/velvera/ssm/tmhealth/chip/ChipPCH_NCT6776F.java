/*
 * Fixes the high temperature limit at 95 for items on slave 4 with offset 0 or 1, and on slave 0
 * with offset 81; every other item gets the inherited limit.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipPCH_NCT6776F extends AbstractChipGPU {

	private boolean isNCT6796D(IMonitorItemObject aObj) {
		return aObj.getSlave() == 4 && 
				(aObj.getOffset() == 0 || aObj.getOffset() == 1);
	}

	private boolean isNCT6126D(IMonitorItemObject aObj) {
		return aObj.getSlave() == 0 && aObj.getOffset() == 81;
	}
	
	/**
	 * Note: Slave 4 are NCT6796D PCH MCP/PCH, Slave 0 is NCT6126D PCH
	 */
	@Override
	public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
		if (isNCT6796D(aObj) || isNCT6126D(aObj)) {
			return 95;
		}
		return super.getTemperatureHighLimit(aObj);
	}

}
