package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

class GenericTemperatureUtility {
	public static int fetch(ChipGenericHealth chipGenericHealth, IMonitorItemObject monitorItemObj) throws ChipException {
		byte raw = chipGenericHealth.getRawReading(monitorItemObj.getSource(), monitorItemObj.getBusType(), monitorItemObj.getSlave(), (byte) monitorItemObj.getOffset());
		return converTemp(raw);
	}
	
	/**
	 * Get the Temperature Reading Cooked value.
	 * Raw value: 8 bit 2-complement value.
	 * 
	 * @param aRaw raw temperature byte
	 * @return integer Temperature Reading Cooked value.
	 */
	public static int converTemp(byte aRaw) {
		// 0x80 and 0xFF both return 0. Other values are two's complement, so 0xE7 gives -(0x80 -
		// 0x67) = -25.
		if (aRaw == (byte)0x80) {
			return 0;
		} else {
			int i = ((aRaw & 0x80) == 0x80) ? -1 * (0x80 - (aRaw&0x7f)) : aRaw;
			if (i == -1)
				i = 0;
			return i;
		}
	}
}
