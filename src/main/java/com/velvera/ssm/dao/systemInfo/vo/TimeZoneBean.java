/*
 * Holds the standard name and description of one time zone as plain strings, and is serializable;
 * both fields start as "" so an unset field reads as empty rather than null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "timezone" record of the system information; systeminfodao.xml maps its fields
 * (timezoneLookup).
 */
public class TimeZoneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mStandardName = "";
	private String mDescription = "";

	public String getStandardName() {
		return mStandardName;
	}

	public void setStandardName(String aStandardName) {
		mStandardName = aStandardName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
}
