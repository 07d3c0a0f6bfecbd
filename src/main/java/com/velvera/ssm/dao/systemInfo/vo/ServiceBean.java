/*
 * Carries one service record as four text fields through paired getters and setters that only
 * store and return, each defaulting to "".
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "service" record of the system information; systeminfodao.xml maps its fields
 * (serviceLookup).
 */
public class ServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mPathName = "";
	/**
	 * State is free text; nothing here limits its values, so tests on it are string comparisons.
	 */
	private String mState = "";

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

	public String getPathName() {
		return mPathName;
	}

	public void setPathName(String aPathName) {
		mPathName = aPathName;
	}

	public String getState() {
		return mState;
	}

	public void setState(String aState) {
		mState = aState;
	}
}
