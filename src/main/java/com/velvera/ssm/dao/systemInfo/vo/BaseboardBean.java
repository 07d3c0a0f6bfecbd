/*
 * Holds one baseboard record as seven text properties, each read by PropertyUtils through its
 * getter. Renaming a getter means the lookup map's property name must change too, or that pair is
 * dropped without error. Fields start as "" and the setters store their argument unchanged.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "baseboard" record of the system information; systeminfodao.xml maps its fields
 * (baseboardLookup).
 */
public class BaseboardBean implements Serializable {

	/**
	 * If a field is added while this stays 1, an object read from an older stream gets null for
	 * it, because deserialization does not run the "" initializers.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * productName and product are separate properties; nothing here keeps them in step.
	 */
	private String mProductName = "";
	private String mProduct = "";
	private String mManufacturer = "";
	private String mSerialNumber = "";
	private String mAssetTag = "";
	private String mVersion = "";
	private String mLocation = "";

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String aProductName) {
		mProductName = aProductName;
	}

	public String getProduct() {
		return mProduct;
	}

	public void setProduct(String aProduct) {
		mProduct = aProduct;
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

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String aLocation) {
		mLocation = aLocation;
	}
}
