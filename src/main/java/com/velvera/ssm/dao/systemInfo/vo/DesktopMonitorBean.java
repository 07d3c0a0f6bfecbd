/*
 * Holds one monitor record as four text properties read by getter name, e.g. getMonitorType as
 * "monitorType"; each starts as "" and holds whatever its setter last stored.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "monitor" record of the system information; systeminfodao.xml maps its fields
 * (monitorLookup).
 */
public class DesktopMonitorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	/**
	 * Free text; no set of allowed types is enforced.
	 */
	private String mMonitorType = "";
	private String mManufacturer = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getMonitorType() {
		return mMonitorType;
	}

	public void setMonitorType(String aMonitorType) {
		mMonitorType = aMonitorType;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}
}
