/*
 * Holds one computer system record as twenty text properties; ComputerSystemBean inherits all of
 * them through the public getters and setters, since the fields are private. Nothing ties fields
 * together: a processor count or memory total is a string as given, and no value is derived from
 * another.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "computer" record of the system information; systeminfodao.xml maps its fields
 * (computerLookup).
 */
public class ComputerBean implements Serializable {

	/**
	 * ComputerSystemBean declares its own serialVersionUID, so the two classes are versioned
	 * separately though they share these fields.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mSystemType = "";
	private String mDescription = "";
	private String mManufacturer = "";
	private String mModel = "";
	/**
	 * Kept as text; it is not checked against any count of processor records.
	 */
	private String mNumberOfProcessors = "";
	/**
	 * Text with no unit conversion; a value such as "17179869184" is returned exactly as stored.
	 */
	private String mTotalPhysicalMemory = "";
	/**
	 * Property name "bootupState" from getBootupState; ChassisBean spells it "bootUpState", so the
	 * two lookup maps cannot share this entry.
	 */
	private String mBootupState = "";
	/**
	 * userName and domain are two separate strings; nothing here joins them into one value.
	 */
	private String mUserName = "";
	private String mDomain = "";
	private String mPrimaryOwnerContact = "";
	private String mPrimaryOwnerName = "";
	/**
	 * Stored as text with no format check, so any string, including "", is accepted.
	 */
	private String mUuid = "";
	private String mAssetTag = "";
	private String mVersion = "";
	private String mSerialNumber = "";
	private String mSkuNumber = "";
	private String mFamily = "";
	/**
	 * productModel and productSerialNumber are separate from model and serialNumber; each is set
	 * on its own and may differ.
	 */
	private String mProductModel = "";
	private String mProductSerialNumber = "";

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

	public String getTotalPhysicalMemory() {
		return mTotalPhysicalMemory;
	}

	public void setTotalPhysicalMemory(String aTotalPhysicalMemory) {
		mTotalPhysicalMemory = aTotalPhysicalMemory;
	}

	public String getBootupState() {
		return mBootupState;
	}

	public void setBootupState(String aBootupState) {
		mBootupState = aBootupState;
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

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getSkuNumber() {
		return mSkuNumber;
	}

	public void setSkuNumber(String aSkuNumber) {
		mSkuNumber = aSkuNumber;
	}

	public String getFamily() {
		return mFamily;
	}

	public void setFamily(String aFamily) {
		mFamily = aFamily;
	}

	public String getProductModel() {
		return mProductModel;
	}

	public void setProductModel(String aProductModel) {
		mProductModel = aProductModel;
	}

	public String getProductSerialNumber() {
		return mProductSerialNumber;
	}

	public void setProductSerialNumber(String aProductSerialNumber) {
		mProductSerialNumber = aProductSerialNumber;
	}
}
