/*
 * Carries one printer record as seven text fields through paired getters and setters that only
 * store and return. Each starts as the empty string, so unset values read "" and not null, while
 * null passed to a setter is kept.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "printer" record of the system information; systeminfodao.xml maps its fields
 * (printerLookup).
 */
public class PrinterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mShareName = "";
	private String mDescription = "";
	private String mLocation = "";
	private String mDriverName = "";
	private String mPortName = "";
	/**
	 * Status is free text; nothing here limits it to fixed values.
	 */
	private String mStatus = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getShareName() {
		return mShareName;
	}

	public void setShareName(String aShareName) {
		mShareName = aShareName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String aLocation) {
		mLocation = aLocation;
	}

	public String getDriverName() {
		return mDriverName;
	}

	public void setDriverName(String aDriverName) {
		mDriverName = aDriverName;
	}

	public String getPortName() {
		return mPortName;
	}

	public void setPortName(String aPortName) {
		mPortName = aPortName;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}
}
