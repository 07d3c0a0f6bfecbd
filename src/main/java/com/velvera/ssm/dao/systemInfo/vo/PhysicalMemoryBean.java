/*
 * Carries one physical memory record as seventeen text fields, exposed through paired getters and
 * setters that only store and return. Each field starts as the empty string, so a partially filled
 * record reads "" for what was never set. Setters do not check their argument, so null is kept if
 * passed.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "memory" record of the system information; systeminfodao.xml maps its fields
 * (memoryLookup).
 */
public class PhysicalMemoryBean implements Serializable {

	/**
	 * Kept at 1 so the stream ID survives field changes; fields absent from an older stream are
	 * restored as null, not "", because initializers are skipped on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mBankLocator = "";
	private String mLocator = "";
	private String mFormFactor = "";
	private String mMemoryType = "";
	private String mManufacturer = "";
	private String mPartNumber = "";
	/**
	 * Capacity, widths and speed stay text with no unit recorded; summing capacities across
	 * records means parsing each one first, and an empty string fails that parse.
	 */
	private String mCapacity = "";
	private String mDataWidth = "";
	private String mTotalWidth = "";
	private String mSerialNumber = "";
	/**
	 * The manufacture date is plain text; nothing here checks or converts its format.
	 */
	private String mManufactureDate = "";
	private String mSpeed = "";
	private String mStatus = "";
	/**
	 * Index and rank are text, so ordering records by them as strings puts "10" before "2"; parse
	 * them to sort numerically.
	 */
	private String mIndex = "";
	private String mRank = "";

	public String getName() {
		// Returns the stored reference itself; String is immutable, so callers cannot alter the
		// bean through it.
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

	public String getBankLocator() {
		return mBankLocator;
	}

	public void setBankLocator(String aBankLocator) {
		mBankLocator = aBankLocator;
	}

	public String getLocator() {
		return mLocator;
	}

	public void setLocator(String aLocator) {
		mLocator = aLocator;
	}

	public String getFormFactor() {
		return mFormFactor;
	}

	public void setFormFactor(String aFormFactor) {
		mFormFactor = aFormFactor;
	}

	public String getMemoryType() {
		return mMemoryType;
	}

	public void setMemoryType(String aMemoryType) {
		mMemoryType = aMemoryType;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getPartNumber() {
		return mPartNumber;
	}

	public void setPartNumber(String aPartNumber) {
		mPartNumber = aPartNumber;
	}

	public String getCapacity() {
		return mCapacity;
	}

	public void setCapacity(String aCapacity) {
		mCapacity = aCapacity;
	}

	public String getDataWidth() {
		return mDataWidth;
	}

	public void setDataWidth(String aDataWidth) {
		mDataWidth = aDataWidth;
	}

	public String getTotalWidth() {
		return mTotalWidth;
	}

	public void setTotalWidth(String aTotalWidth) {
		mTotalWidth = aTotalWidth;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getManufactureDate() {
		return mManufactureDate;
	}

	public void setManufactureDate(String aManufactureDate) {
		mManufactureDate = aManufactureDate;
	}

	public String getSpeed() {
		return mSpeed;
	}

	public void setSpeed(String aSpeed) {
		mSpeed = aSpeed;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}

	public String getIndex() {
		return mIndex;
	}

	public void setIndex(String aIndex) {
		mIndex = aIndex;
	}

	public String getRank() {
		return mRank;
	}

	public void setRank(String aRank) {
		mRank = aRank;
	}
}
