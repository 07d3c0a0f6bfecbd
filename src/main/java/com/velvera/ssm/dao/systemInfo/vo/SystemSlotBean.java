/*
 * Carries one system slot record as fourteen text fields, exposed through paired getters and
 * setters that only store and return. Every field begins as the empty string, so unset values read
 * as "" rather than null, while a setter handed null keeps it.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "systemslot" record of the system information; systeminfodao.xml maps its fields
 * (systemslotLookup).
 */
public class SystemSlotBean implements Serializable {

	/**
	 * Kept at 1 so the stream ID does not change with the field list; fields absent from an older
	 * stream come back null because initializers are skipped on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mTag = "";
	private String mSlotDesignation = "";
	private String mCaption = "";
	/**
	 * Both width fields stay text with no unit recorded; they are set separately and nothing here
	 * checks that they agree.
	 */
	private String mMaxDataWidth = "";
	private String mModel = "";
	private String mNumber = "";
	private String mPartNumber = "";
	private String mPmeSignal = "";
	private String mPurposeDescription = "";
	private String mSerialNumber = "";
	/**
	 * Kept as text rather than a boolean, so the empty default reads as neither yes nor no.
	 */
	private String mShared = "";
	private String mVersion = "";
	/**
	 * Type is free text; nothing here restricts it to a fixed set.
	 */
	private String mType = "";
	private String mDataBusWidth = "";

	public String getTag() {
		return mTag;
	}

	public void setTag(String aTag) {
		mTag = aTag;
	}

	public String getSlotDesignation() {
		return mSlotDesignation;
	}

	public void setSlotDesignation(String aSlotDesignation) {
		mSlotDesignation = aSlotDesignation;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}

	public String getMaxDataWidth() {
		return mMaxDataWidth;
	}

	public void setMaxDataWidth(String aMaxDataWidth) {
		mMaxDataWidth = aMaxDataWidth;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String aModel) {
		mModel = aModel;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String aNumber) {
		mNumber = aNumber;
	}

	public String getPartNumber() {
		return mPartNumber;
	}

	public void setPartNumber(String aPartNumber) {
		mPartNumber = aPartNumber;
	}

	public String getPmeSignal() {
		return mPmeSignal;
	}

	public void setPmeSignal(String aPmeSignal) {
		mPmeSignal = aPmeSignal;
	}

	public String getPurposeDescription() {
		return mPurposeDescription;
	}

	public void setPurposeDescription(String aPurposeDescription) {
		mPurposeDescription = aPurposeDescription;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getShared() {
		return mShared;
	}

	public void setShared(String aShared) {
		mShared = aShared;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
	}

	public String getType() {
		return mType;
	}

	public void setType(String aType) {
		mType = aType;
	}

	public String getDataBusWidth() {
		return mDataBusWidth;
	}

	public void setDataBusWidth(String aDataBusWidth) {
		mDataBusWidth = aDataBusWidth;
	}
}
