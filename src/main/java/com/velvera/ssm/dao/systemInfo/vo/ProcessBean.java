/*
 * Carries one process record as seven text fields through paired getters and setters with no other
 * logic. All fields default to "", so unset values never read as null unless a setter was given
 * null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "process" record of the system information; systeminfodao.xml maps its fields
 * (processLookup).
 */
public class ProcessBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mExecutablePath = "";
	/**
	 * Both times stay text with no unit recorded; summing them requires parsing each first.
	 */
	private String mKernelModeTime = "";
	private String mUserModeTime = "";
	private String mPriority = "";
	/**
	 * The process ID is text, so lookups by it compare strings and a leading zero or space makes
	 * two IDs differ.
	 */
	private String mProcessId = "";
	private String mUserName = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getExecutablePath() {
		return mExecutablePath;
	}

	public void setExecutablePath(String aExecutablePath) {
		mExecutablePath = aExecutablePath;
	}

	public String getKernelModeTime() {
		return mKernelModeTime;
	}

	public void setKernelModeTime(String aKernelModeTime) {
		mKernelModeTime = aKernelModeTime;
	}

	public String getUserModeTime() {
		return mUserModeTime;
	}

	public void setUserModeTime(String aUserModeTime) {
		mUserModeTime = aUserModeTime;
	}

	public String getPriority() {
		return mPriority;
	}

	public void setPriority(String aPriority) {
		mPriority = aPriority;
	}

	public String getProcessId() {
		return mProcessId;
	}

	public void setProcessId(String aProcessId) {
		mProcessId = aProcessId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String aUserName) {
		mUserName = aUserName;
	}
}
