/*
 * Holds one BIOS record as nineteen text properties; versions, sizes and dates are strings with no
 * parsing or checks, so whatever a setter gets is what the pair shows. Property names come from
 * the getters by JavaBean rules, which lowercase only the first letter: getSmbiosmajorVersion is
 * read as "smbiosmajorVersion", not "smbiosMajorVersion".
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "bios" record of the system information; systeminfodao.xml maps its fields
 * (biosLookup).
 */
public class BiosBean implements Serializable {

	/**
	 * Declared explicitly so the stream identifier does not depend on a computed value; a field
	 * added later reads as null, not "", from an older stream, since deserialization skips the
	 * initializers.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mManufacturer = "";
	/**
	 * The property for this field is "ver", from getVer, not "version" as in BaseboardBean and
	 * ChassisBean.
	 */
	private String mVer = "";
	private String mBiosRevision = "";
	/**
	 * A date held as text with no format imposed, so sorting or comparing these values compares
	 * characters, not dates.
	 */
	private String mReleaseDate = "";
	private String mCurrentLanguage = "";
	private String mPrimaryBios = "";
	private String mSmbiosmajorVersion = "";
	private String mSmbiosminorVersion = "";
	private String mSmbiospresent = "";
	private String mSerialNumber = "";
	/**
	 * Stays text; a value such as "16384" is stored and returned as given, with no conversion to a
	 * number.
	 */
	private String mRomSizeKb = "";
	/**
	 * The backup, golden and staging versions are independent strings; nothing here compares or
	 * orders them.
	 */
	private String mBackupVersion = "";
	private String mGoldenVersion = "";
	private String mStagingVersion = "";
	/**
	 * Read through getUffn as the property "uffn".
	 */
	private String mUffn = "";
	/**
	 * The staging MCU capsule version below is a separate property, changed only by its own
	 * setter.
	 */
	private String mMcuCapsuleVersion = "";
	private String mStagingMcuCapsuleVersion = "";
	private String mUefiSupported = "";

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

	public String getVer() {
		return mVer;
	}

	public void setVer(String aVer) {
		mVer = aVer;
	}

	public String getBiosRevision() {
		return mBiosRevision;
	}

	public void setBiosRevision(String aBiosRevision) {
		mBiosRevision = aBiosRevision;
	}

	public String getReleaseDate() {
		return mReleaseDate;
	}

	public void setReleaseDate(String aReleaseDate) {
		mReleaseDate = aReleaseDate;
	}

	public String getCurrentLanguage() {
		return mCurrentLanguage;
	}

	public void setCurrentLanguage(String aCurrentLanguage) {
		mCurrentLanguage = aCurrentLanguage;
	}

	public String getPrimaryBios() {
		return mPrimaryBios;
	}

	public void setPrimaryBios(String aPrimaryBios) {
		mPrimaryBios = aPrimaryBios;
	}

	public String getSmbiosmajorVersion() {
		return mSmbiosmajorVersion;
	}

	public void setSmbiosmajorVersion(String aSmbiosmajorVersion) {
		mSmbiosmajorVersion = aSmbiosmajorVersion;
	}

	public String getSmbiosminorVersion() {
		return mSmbiosminorVersion;
	}

	public void setSmbiosminorVersion(String aSmbiosminorVersion) {
		mSmbiosminorVersion = aSmbiosminorVersion;
	}

	public String getSmbiospresent() {
		return mSmbiospresent;
	}

	public void setSmbiospresent(String aSmbiospresent) {
		mSmbiospresent = aSmbiospresent;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getRomSizeKb() {
		return mRomSizeKb;
	}

	public void setRomSizeKb(String aRomSizeKb) {
		mRomSizeKb = aRomSizeKb;
	}

	public String getBackupVersion() {
		return mBackupVersion;
	}

	public void setBackupVersion(String aBackupVersion) {
		mBackupVersion = aBackupVersion;
	}

	public String getGoldenVersion() {
		return mGoldenVersion;
	}

	public void setGoldenVersion(String aGoldenVersion) {
		mGoldenVersion = aGoldenVersion;
	}

	public String getStagingVersion() {
		return mStagingVersion;
	}

	public void setStagingVersion(String aStagingVersion) {
		mStagingVersion = aStagingVersion;
	}

	public String getUffn() {
		return mUffn;
	}

	public void setUffn(String aUffn) {
		mUffn = aUffn;
	}

	public String getMcuCapsuleVersion() {
		return mMcuCapsuleVersion;
	}

	public void setMcuCapsuleVersion(String aMcuCapsuleVersion) {
		mMcuCapsuleVersion = aMcuCapsuleVersion;
	}

	public String getStagingMcuCapsuleVersion() {
		return mStagingMcuCapsuleVersion;
	}

	public void setStagingMcuCapsuleVersion(String aStagingMcuCapsuleVersion) {
		mStagingMcuCapsuleVersion = aStagingMcuCapsuleVersion;
	}

	public String getUefiSupported() {
		return mUefiSupported;
	}

	public void setUefiSupported(String aUefiSupported) {
		mUefiSupported = aUefiSupported;
	}
}
