/*
 * Holds one chassis record as eleven text properties read by getter name. Every value is a string
 * exactly as last set, starting as "", so states and types are never interpreted or checked here.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "chassis" record of the system information; systeminfodao.xml maps its fields
 * (chassisLookup).
 */
public class ChassisBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mCaption = "";
	private String mVersion = "";
	private String mManufacturer = "";
	/**
	 * Text like every field, so a locked state is whatever string the setter stored.
	 */
	private String mLock = "";
	private String mModel = "";
	private String mPartNumber = "";
	private String mSerialNumber = "";
	private String mAssetTag = "";
	/**
	 * Property name is "bootUpState" from getBootUpState, unlike ComputerBean's "bootupState"; a
	 * map entry copied between the two sections must change case or it finds no getter and yields
	 * no pair.
	 */
	private String mBootUpState = "";
	/**
	 * Read as the property "type"; no mapping to a chassis kind happens here.
	 */
	private String mType = "";
	/**
	 * One string; OEM text is not split or parsed.
	 */
	private String mOemInformation = "";

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getLock() {
		return mLock;
	}

	public void setLock(String aLock) {
		mLock = aLock;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String aModel) {
		mModel = aModel;
	}

	public String getPartNumber() {
		return mPartNumber;
	}

	public void setPartNumber(String aPartNumber) {
		mPartNumber = aPartNumber;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getAssetTag() {
		return mAssetTag;
	}

	public void setAssetTag(String aAssetTag) {
		mAssetTag = aAssetTag;
	}

	public String getBootUpState() {
		return mBootUpState;
	}

	public void setBootUpState(String aBootUpState) {
		mBootUpState = aBootUpState;
	}

	public String getType() {
		return mType;
	}

	public void setType(String aType) {
		mType = aType;
	}

	public String getOemInformation() {
		return mOemInformation;
	}

	public void setOemInformation(String aOemInformation) {
		mOemInformation = aOemInformation;
	}
}
