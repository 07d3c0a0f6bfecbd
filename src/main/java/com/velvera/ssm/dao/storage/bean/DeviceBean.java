/*
 * Mutable per-disk record built from a controller tool's output. Unlike the RAID beans it is not
 * Serializable, and it carries no logic beyond getters and setters. Its strings start null.
 */
package com.velvera.ssm.dao.storage.bean;

/**
 * A disk found on a controller: its place (enclosure, slot), serial number and the device index
 * smartctl reaches it by. Properties are named after the controller tool's labels.
 */
public class DeviceBean {

	/**
	 * -1 stays until a parsed value is set, so it marks a position that was not reported.
	 */
	private int mEnclosure = -1;
	private int mSlot = -1;
	private String mSerialNo;
	private String mModelNumber;
	private String mState;
	private String mSmartIndex;

	public int getEnclosure() {
		return mEnclosure;
	}

	public void setEnclosure(int aEnclosure) {
		mEnclosure = aEnclosure;
	}

	public int getSlot() {
		return mSlot;
	}

	public void setSlot(int aSlot) {
		mSlot = aSlot;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String aSerialNo) {
		mSerialNo = aSerialNo;
	}

	public String getModelNumber() {
		return mModelNumber;
	}

	public void setModelNumber(String aModelNumber) {
		mModelNumber = aModelNumber;
	}

	public String getState() {
		return mState;
	}

	public void setState(String aState) {
		mState = aState;
	}

	public String getSmartIndex() {
		return mSmartIndex;
	}

	public void setSmartIndex(String aSmartIndex) {
		mSmartIndex = aSmartIndex;
	}
}
