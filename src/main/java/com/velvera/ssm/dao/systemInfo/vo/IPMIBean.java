/*
 * Holds one IPMI record as fourteen text properties covering the controller's versions, addresses
 * and identifier. Addresses and versions are strings with no parsing or format check, and property
 * names follow the getters, e.g. getMeFirmwareVersion is read as "meFirmwareVersion".
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "ipmi" record of the system information; systeminfodao.xml maps its fields
 * (ipmiLookup).
 */
public class IPMIBean implements Serializable {

	/**
	 * A field added while this stays 1 reads as null from an older stream, not "".
	 */
	private static final long serialVersionUID = 1L;

	private String mIpmiVersion = "";
	/**
	 * ipAddress and macAddress are separate strings; nothing ties them to the network records.
	 */
	private String mIpAddress = "";
	private String mMacAddress = "";
	private String mNode = "";
	private String mBmcFirmwareVersion = "";
	/**
	 * A time as text; no format or time zone is applied.
	 */
	private String mBmcBuildTime = "";
	private String mNmVersion = "";
	private String mMeFirmwareVersion = "";
	/**
	 * baseAddress and slaveAddress stay text, so a value such as "20" is returned exactly as set,
	 * never converted to a number.
	 */
	private String mBaseAddress = "";
	private String mSlaveAddress = "";
	private String mCpldVersion = "";
	private String mGuid = "";
	/**
	 * Only one IPv6 address and prefix pair is held; the trailing 1 is part of the property names
	 * "ipv6Address1" and "ipv6Prefix1".
	 */
	private String mIpv6Address1 = "";
	private String mIpv6Prefix1 = "";

	public String getIpmiVersion() {
		return mIpmiVersion;
	}

	public void setIpmiVersion(String aIpmiVersion) {
		mIpmiVersion = aIpmiVersion;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String aIpAddress) {
		mIpAddress = aIpAddress;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String aMacAddress) {
		mMacAddress = aMacAddress;
	}

	public String getNode() {
		return mNode;
	}

	public void setNode(String aNode) {
		mNode = aNode;
	}

	public String getBmcFirmwareVersion() {
		return mBmcFirmwareVersion;
	}

	public void setBmcFirmwareVersion(String aBmcFirmwareVersion) {
		mBmcFirmwareVersion = aBmcFirmwareVersion;
	}

	public String getBmcBuildTime() {
		return mBmcBuildTime;
	}

	public void setBmcBuildTime(String aBmcBuildTime) {
		mBmcBuildTime = aBmcBuildTime;
	}

	public String getNmVersion() {
		return mNmVersion;
	}

	public void setNmVersion(String aNmVersion) {
		mNmVersion = aNmVersion;
	}

	public String getMeFirmwareVersion() {
		return mMeFirmwareVersion;
	}

	public void setMeFirmwareVersion(String aMeFirmwareVersion) {
		mMeFirmwareVersion = aMeFirmwareVersion;
	}

	public String getBaseAddress() {
		return mBaseAddress;
	}

	public void setBaseAddress(String aBaseAddress) {
		mBaseAddress = aBaseAddress;
	}

	public String getSlaveAddress() {
		return mSlaveAddress;
	}

	public void setSlaveAddress(String aSlaveAddress) {
		mSlaveAddress = aSlaveAddress;
	}

	public String getCpldVersion() {
		return mCpldVersion;
	}

	public void setCpldVersion(String aCpldVersion) {
		mCpldVersion = aCpldVersion;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String aGuid) {
		mGuid = aGuid;
	}

	public String getIpv6Address1() {
		return mIpv6Address1;
	}

	public void setIpv6Address1(String aIpv6Address1) {
		mIpv6Address1 = aIpv6Address1;
	}

	public String getIpv6Prefix1() {
		return mIpv6Prefix1;
	}

	public void setIpv6Prefix1(String aIpv6Prefix1) {
		mIpv6Prefix1 = aIpv6Prefix1;
	}
}
