/*
 * Mutable row holder that keeps every column as a raw string, so numbers such as value, worst and
 * threshold can be compared only after the caller parses them. It is not Serializable and has no
 * logic, and all columns start null except the when-failed column.
 */
package com.velvera.ssm.dao.storage.bean;

/**
 * One row of the smartctl attribute table; properties are named after its columns.
 */
public class SMARTBean {

	private String mId;
	private String mAttributeName;
	private String mFlag;
	private String mValue;
	private String mWorst;
	private String mThresh;
	private String mType;
	private String mUpdate;
	/**
	 * "-" is preset so that a row with no when-failed column reads as never failed rather than
	 * null.
	 */
	private String mWhenFailed = "-";
	/**
	 * The raw value stays as unparsed text because its form varies by attribute.
	 */
	private String mRawValue;

	public String getId() {
		return mId;
	}

	public void setId(String aId) {
		mId = aId;
	}

	public String getAttributeName() {
		return mAttributeName;
	}

	public void setAttributeName(String aAttributeName) {
		mAttributeName = aAttributeName;
	}

	public String getFlag() {
		return mFlag;
	}

	public void setFlag(String aFlag) {
		mFlag = aFlag;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String aValue) {
		mValue = aValue;
	}

	public String getWorst() {
		return mWorst;
	}

	public void setWorst(String aWorst) {
		mWorst = aWorst;
	}

	public String getThresh() {
		return mThresh;
	}

	public void setThresh(String aThresh) {
		mThresh = aThresh;
	}

	public String getType() {
		return mType;
	}

	public void setType(String aType) {
		mType = aType;
	}

	public String getUpdate() {
		return mUpdate;
	}

	public void setUpdate(String aUpdate) {
		mUpdate = aUpdate;
	}

	/** "-" when the attribute never failed, otherwise e.g. FAILING_NOW or In_the_past. */
	public String getWhenFailed() {
		return mWhenFailed;
	}

	public void setWhenFailed(String aWhenFailed) {
		mWhenFailed = aWhenFailed;
	}

	public String getRawValue() {
		return mRawValue;
	}

	public void setRawValue(String aRawValue) {
		mRawValue = aRawValue;
	}
}
