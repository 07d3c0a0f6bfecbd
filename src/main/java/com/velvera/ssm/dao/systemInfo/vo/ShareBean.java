/*
 * Carries one share record as three text fields through paired getters and setters, each
 * defaulting to "" and accepting null unchecked.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "share" record of the system information; systeminfodao.xml maps its fields
 * (shareLookup).
 */
public class ShareBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	/**
	 * The path is plain text; nothing here checks that it exists.
	 */
	private String mPath = "";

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

	public String getPath() {
		return mPath;
	}

	public void setPath(String aPath) {
		mPath = aPath;
	}
}
