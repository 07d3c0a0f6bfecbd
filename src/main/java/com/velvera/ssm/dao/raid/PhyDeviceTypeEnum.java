/*
 * Each constant's name equals its stored string, so getName and name() return the same lowercase
 * word.
 */
package com.velvera.ssm.dao.raid;

/**
 * Firmware-state words of physical drives that are not members of a disk group.
 */
public enum PhyDeviceTypeEnum {
	hotspare("hotspare"),
	unconfigured("unconfigured"),
	copyback("copyback");

	private final String mName;

	private PhyDeviceTypeEnum(String aName) {
		mName = aName;
	}

	public String getName() {
		return mName;
	}
}
