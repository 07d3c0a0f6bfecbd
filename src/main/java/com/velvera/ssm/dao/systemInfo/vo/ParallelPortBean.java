/*
 * Carries one parallel port record as three text fields through paired getters and setters; each
 * starts as "" and a setter stores null if given it.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "parallelport" record of the system information; systeminfodao.xml maps its fields
 * (parallelportLookup).
 */
public class ParallelPortBean implements Serializable {

	/**
	 * Fixed at 1 so field changes keep the same stream ID.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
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

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}
}
