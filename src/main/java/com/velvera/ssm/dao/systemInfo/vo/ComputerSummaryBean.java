/*
 * Holds one summary record that gathers, in a single flat bean, values also held by other records:
 * OS name, memory figures, time zone, baseboard, BIOS and an IP address. It neither extends nor
 * references ComputerBean or the baseboard and BIOS beans, so each value here must be set on its
 * own, and a field added to ComputerBean does not appear here. All twenty-four properties are
 * text, start as "" and are returned as last set.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "summary" record of the system information; systeminfodao.xml maps its fields
 * (summaryLookup).
 */
public class ComputerSummaryBean implements Serializable {

	/**
	 * Versioned apart from ComputerBean; a field added here reads as null, not "", from an older
	 * stream, because deserialization skips the initializers.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mSystemType = "";
	private String mDescription = "";
	private String mManufacturer = "";
	private String mModel = "";
	private String mNumberOfProcessors = "";
	/**
	 * Unlike ComputerBean this record has no bootupState, version or serialNumber, so a
	 * summaryLookup entry naming them finds no property and yields no pair.
	 */
	private String mUserName = "";
	private String mDomain = "";
	private String mPrimaryOwnerContact = "";
	private String mPrimaryOwnerName = "";
	private String mUuid = "";
	private String mAssetTag = "";
	private String mOsName = "";
	/**
	 * The four memory figures are independent strings; free is never compared with or subtracted
	 * from total, so a free value larger than the total is stored as given.
	 */
	private String mFreeVirtualMemory = "";
	private String mFreePhysicalMemory = "";
	private String mTotalPhysicalMemory = "";
	private String mTotalVirtualMemory = "";
	/**
	 * Property name "timeZone" from getTimeZone, with a capital Z; a map value "timezone" would
	 * find no getter and give no pair.
	 */
	private String mTimeZone = "";
	/**
	 * Named baseboardProduct, so its property name differs from BaseboardBean's "product".
	 */
	private String mBaseboardProduct = "";
	private String mBaseboardManufacturer = "";
	/**
	 * "biosVersion" here versus "ver" in BiosBean; the two section maps need different property
	 * names.
	 */
	private String mBiosVersion = "";
	private String mBiosReleaseDate = "";
	/**
	 * A single string; nothing here checks its form or holds more than one value.
	 */
	private String mIpAddress = "";
	private String mVideoMode = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getSystemType() {
		return mSystemType;
	}

	public void setSystemType(String aSystemType) {
		mSystemType = aSystemType;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String aModel) {
		mModel = aModel;
	}

	public String getNumberOfProcessors() {
		return mNumberOfProcessors;
	}

	public void setNumberOfProcessors(String aNumberOfProcessors) {
		mNumberOfProcessors = aNumberOfProcessors;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String aUserName) {
		mUserName = aUserName;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String aDomain) {
		mDomain = aDomain;
	}

	public String getPrimaryOwnerContact() {
		return mPrimaryOwnerContact;
	}

	public void setPrimaryOwnerContact(String aPrimaryOwnerContact) {
		mPrimaryOwnerContact = aPrimaryOwnerContact;
	}

	public String getPrimaryOwnerName() {
		return mPrimaryOwnerName;
	}

	public void setPrimaryOwnerName(String aPrimaryOwnerName) {
		mPrimaryOwnerName = aPrimaryOwnerName;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setUuid(String aUuid) {
		mUuid = aUuid;
	}

	public String getAssetTag() {
		return mAssetTag;
	}

	public void setAssetTag(String aAssetTag) {
		mAssetTag = aAssetTag;
	}

	public String getOsName() {
		return mOsName;
	}

	public void setOsName(String aOsName) {
		mOsName = aOsName;
	}

	public String getFreeVirtualMemory() {
		return mFreeVirtualMemory;
	}

	public void setFreeVirtualMemory(String aFreeVirtualMemory) {
		mFreeVirtualMemory = aFreeVirtualMemory;
	}

	public String getFreePhysicalMemory() {
		return mFreePhysicalMemory;
	}

	public void setFreePhysicalMemory(String aFreePhysicalMemory) {
		mFreePhysicalMemory = aFreePhysicalMemory;
	}

	public String getTotalPhysicalMemory() {
		return mTotalPhysicalMemory;
	}

	public void setTotalPhysicalMemory(String aTotalPhysicalMemory) {
		mTotalPhysicalMemory = aTotalPhysicalMemory;
	}

	public String getTotalVirtualMemory() {
		return mTotalVirtualMemory;
	}

	public void setTotalVirtualMemory(String aTotalVirtualMemory) {
		mTotalVirtualMemory = aTotalVirtualMemory;
	}

	public String getTimeZone() {
		return mTimeZone;
	}

	public void setTimeZone(String aTimeZone) {
		mTimeZone = aTimeZone;
	}

	public String getBaseboardProduct() {
		return mBaseboardProduct;
	}

	public void setBaseboardProduct(String aBaseboardProduct) {
		mBaseboardProduct = aBaseboardProduct;
	}

	public String getBaseboardManufacturer() {
		return mBaseboardManufacturer;
	}

	public void setBaseboardManufacturer(String aBaseboardManufacturer) {
		mBaseboardManufacturer = aBaseboardManufacturer;
	}

	public String getBiosVersion() {
		return mBiosVersion;
	}

	public void setBiosVersion(String aBiosVersion) {
		mBiosVersion = aBiosVersion;
	}

	public String getBiosReleaseDate() {
		return mBiosReleaseDate;
	}

	public void setBiosReleaseDate(String aBiosReleaseDate) {
		mBiosReleaseDate = aBiosReleaseDate;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String aIpAddress) {
		mIpAddress = aIpAddress;
	}

	public String getVideoMode() {
		return mVideoMode;
	}

	public void setVideoMode(String aVideoMode) {
		mVideoMode = aVideoMode;
	}
}
