/*
 * Carries one power supply record as fifteen text fields, exposed through paired getters and
 * setters that only store and return. Every field begins as the empty string, so values never set
 * read as "" rather than null. No setter checks its argument, so a null passed in is kept and
 * later returned.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "powerSupply" record of the system information; systeminfodao.xml maps its fields
 * (powerSupplyLookup).
 */
public class PowerSupplyBean implements Serializable {

	/**
	 * Kept at 1 so the stream ID does not move with the field list; fields missing from an older
	 * stream come back null because field initializers are skipped on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mPowerUnitGroup = "";
	private String mLocation = "";
	private String mName = "";
	private String mManufacturer = "";
	private String mSerialNumber = "";
	private String mAssetTag = "";
	private String mModelPartNumber = "";
	private String mRevision = "";
	/**
	 * Maximum capacity is text with no unit recorded; a caller comparing supplies must parse it,
	 * and the empty default fails that parse.
	 */
	private String mMaxPowerCapacity = "";
	/**
	 * Two separate status fields exist; setting one never updates the other, so a reader must pick
	 * the one its source filled.
	 */
	private String mStatus = "";
	/**
	 * The three handle fields are plain text; nothing here resolves them to other records or
	 * checks that they match anything.
	 */
	private String mInputVoltageProbeHandle = "";
	private String mCoolingDeviceHandle = "";
	private String mInputCurrentProbeHandle = "";
	private String mPowerSupplyStatus = "";
	/**
	 * The index is text, so as strings "10" sorts before "2"; parse it before ordering supplies.
	 */
	private String mPowerSupplyIndex = "";

	public String getPowerUnitGroup() {
		return mPowerUnitGroup;
	}

	public void setPowerUnitGroup(String aPowerUnitGroup) {
		mPowerUnitGroup = aPowerUnitGroup;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String aLocation) {
		mLocation = aLocation;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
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

	public String getModelPartNumber() {
		return mModelPartNumber;
	}

	public void setModelPartNumber(String aModelPartNumber) {
		mModelPartNumber = aModelPartNumber;
	}

	public String getRevision() {
		return mRevision;
	}

	public void setRevision(String aRevision) {
		mRevision = aRevision;
	}

	public String getMaxPowerCapacity() {
		return mMaxPowerCapacity;
	}

	public void setMaxPowerCapacity(String aMaxPowerCapacity) {
		mMaxPowerCapacity = aMaxPowerCapacity;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}

	public String getInputVoltageProbeHandle() {
		return mInputVoltageProbeHandle;
	}

	public void setInputVoltageProbeHandle(String aInputVoltageProbeHandle) {
		mInputVoltageProbeHandle = aInputVoltageProbeHandle;
	}

	public String getCoolingDeviceHandle() {
		return mCoolingDeviceHandle;
	}

	public void setCoolingDeviceHandle(String aCoolingDeviceHandle) {
		mCoolingDeviceHandle = aCoolingDeviceHandle;
	}

	public String getInputCurrentProbeHandle() {
		return mInputCurrentProbeHandle;
	}

	public void setInputCurrentProbeHandle(String aInputCurrentProbeHandle) {
		mInputCurrentProbeHandle = aInputCurrentProbeHandle;
	}

	public String getPowerSupplyStatus() {
		return mPowerSupplyStatus;
	}

	public void setPowerSupplyStatus(String aPowerSupplyStatus) {
		mPowerSupplyStatus = aPowerSupplyStatus;
	}

	public String getPowerSupplyIndex() {
		return mPowerSupplyIndex;
	}

	public void setPowerSupplyIndex(String aPowerSupplyIndex) {
		mPowerSupplyIndex = aPowerSupplyIndex;
	}
}
