/*
 * Carries one pointing device record as six text fields through paired getters and setters that
 * only store and return; each defaults to "" and accepts null unchecked.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "pointingdevice" record of the system information; systeminfodao.xml maps its fields
 * (pointingdeviceLookup).
 */
public class PointingDeviceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mDeviceInterface = "";
	private String mManufacturer = "";
	/**
	 * The button count is text, so it must be parsed before any numeric test, and the empty
	 * default does not parse.
	 */
	private String mNumberOfButtons = "";
	private String mStatus = "";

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

	public String getDeviceInterface() {
		return mDeviceInterface;
	}

	public void setDeviceInterface(String aDeviceInterface) {
		mDeviceInterface = aDeviceInterface;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getNumberOfButtons() {
		return mNumberOfButtons;
	}

	public void setNumberOfButtons(String aNumberOfButtons) {
		mNumberOfButtons = aNumberOfButtons;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}
}
