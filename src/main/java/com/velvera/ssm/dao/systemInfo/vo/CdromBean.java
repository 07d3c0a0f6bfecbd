/*
 * Holds one CD-ROM record as eight text properties read by getter name, e.g. getMediaType as
 * "mediaType". Every field starts as "", and a setter given null makes that field, and its pair
 * value, null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "cdrom" record of the system information; systeminfodao.xml maps its fields
 * (cdromLookup).
 */
public class CdromBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mModel = "";
	private String mManufacturer = "";
	/**
	 * The drive as text; no check ties it to the name or model.
	 */
	private String mDrive = "";
	private String mMediaType = "";
	/**
	 * Stays text; callers get back exactly the string last set, with no conversion or unit
	 * handling.
	 */
	private String mSize = "";
	private String mStatus = "";
	private String mDescription = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String aModel) {
		mModel = aModel;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getDrive() {
		return mDrive;
	}

	public void setDrive(String aDrive) {
		mDrive = aDrive;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public void setMediaType(String aMediaType) {
		mMediaType = aMediaType;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String aSize) {
		mSize = aSize;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}
}
