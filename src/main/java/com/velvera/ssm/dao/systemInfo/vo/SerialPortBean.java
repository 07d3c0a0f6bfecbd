/*
 * Carries one serial port record as four text fields through paired getters and setters; each
 * starts as "", and a setter stores null if given it.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "serialport" record of the system information; systeminfodao.xml maps its fields
 * (serialportLookup).
 */
public class SerialPortBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	/**
	 * The maximum baud rate is text and must be parsed before any numeric comparison; the empty
	 * default does not parse.
	 */
	private String mMaxBaudRate = "";
	private String mStatus = "";

	public String getName() {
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

	public String getMaxBaudRate() {
		return mMaxBaudRate;
	}

	public void setMaxBaudRate(String aMaxBaudRate) {
		mMaxBaudRate = aMaxBaudRate;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}
}
