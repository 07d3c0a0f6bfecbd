/*
 * Carries one network record as nineteen text fields, exposed through paired getters and setters
 * that only store and return. Every field defaults to the empty string, so a record filled from a
 * partial source still yields "" for the missing values. No setter checks its argument, so a null
 * passed in is kept and later returned as null, and callers that concatenate or compare must allow
 * for it.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "network" record of the system information; systeminfodao.xml maps its fields
 * (networkLookup).
 */
public class NetworkBean implements Serializable {

	/**
	 * Held at 1 so serialized copies keep matching after field changes; fields absent from the
	 * stream are restored as null, not "", since initializers are skipped during deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mDescription = "";
	private String mMacAddress = "";
	/**
	 * Address, subnet, gateway and DNS values are each held as one plain string; nothing here
	 * splits, validates or parses them, so their format is whatever the filler wrote.
	 */
	private String mIpAddress = "";
	private String mIpSubnet = "";
	private String mDefaultIpGateway = "";
	/**
	 * Kept as text rather than a boolean, so a test on it is a string comparison, and the empty
	 * default reads as neither true nor false.
	 */
	private String mDhcpEnabled = "";
	private String mDhcpServer = "";
	private String mDnsDomain = "";
	private String mDnsHostName = "";
	private String mDnsServerSearchOrder = "";
	private String mIpv6Address = "";
	private String mManufacturer = "";
	private String mProductName = "";
	/**
	 * MTU and speed stay text; a caller doing arithmetic or sorting must parse them, since "1000"
	 * sorts before "200" as a string.
	 */
	private String mMtu = "";
	private String mStatus = "";
	private String mName = "";
	private String mSpeed = "";
	private String mSlot = "";
	private String mDriver = "";

	public String getDescription() {
		// Returns the stored reference itself; String is immutable, so a caller cannot alter the
		// bean through it.
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getMacAddress() {
		return mMacAddress;
	}

	public void setMacAddress(String aMacAddress) {
		mMacAddress = aMacAddress;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String aIpAddress) {
		mIpAddress = aIpAddress;
	}

	public String getIpSubnet() {
		return mIpSubnet;
	}

	public void setIpSubnet(String aIpSubnet) {
		mIpSubnet = aIpSubnet;
	}

	public String getDefaultIpGateway() {
		return mDefaultIpGateway;
	}

	public void setDefaultIpGateway(String aDefaultIpGateway) {
		mDefaultIpGateway = aDefaultIpGateway;
	}

	public String getDhcpEnabled() {
		return mDhcpEnabled;
	}

	public void setDhcpEnabled(String aDhcpEnabled) {
		mDhcpEnabled = aDhcpEnabled;
	}

	public String getDhcpServer() {
		return mDhcpServer;
	}

	public void setDhcpServer(String aDhcpServer) {
		mDhcpServer = aDhcpServer;
	}

	public String getDnsDomain() {
		return mDnsDomain;
	}

	public void setDnsDomain(String aDnsDomain) {
		mDnsDomain = aDnsDomain;
	}

	public String getDnsHostName() {
		return mDnsHostName;
	}

	public void setDnsHostName(String aDnsHostName) {
		mDnsHostName = aDnsHostName;
	}

	public String getDnsServerSearchOrder() {
		return mDnsServerSearchOrder;
	}

	public void setDnsServerSearchOrder(String aDnsServerSearchOrder) {
		mDnsServerSearchOrder = aDnsServerSearchOrder;
	}

	public String getIpv6Address() {
		return mIpv6Address;
	}

	public void setIpv6Address(String aIpv6Address) {
		mIpv6Address = aIpv6Address;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String aProductName) {
		mProductName = aProductName;
	}

	public String getMtu() {
		return mMtu;
	}

	public void setMtu(String aMtu) {
		mMtu = aMtu;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getSpeed() {
		return mSpeed;
	}

	public void setSpeed(String aSpeed) {
		mSpeed = aSpeed;
	}

	public String getSlot() {
		return mSlot;
	}

	public void setSlot(String aSlot) {
		mSlot = aSlot;
	}

	public String getDriver() {
		return mDriver;
	}

	public void setDriver(String aDriver) {
		mDriver = aDriver;
	}
}
