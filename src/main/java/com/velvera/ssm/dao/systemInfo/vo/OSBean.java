/*
 * Carries one operating system record as eleven text fields, exposed through paired getters and
 * setters with no logic between storing and returning. Every field starts as the empty string, so
 * unset values read as "" rather than null, while a setter handed null stores null unchanged.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "os" record of the system information; systeminfodao.xml maps its fields
 * (osLookup).
 */
public class OSBean implements Serializable {

	/**
	 * Kept at 1 so the stream ID does not change with the field list; fields missing from an older
	 * stream come back null, since initializers do not run on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mCaption = "";
	private String mDescription = "";
	private String mVersion = "";
	private String mManufacturer = "";
	private String mSerialNumber = "";
	/**
	 * Memory figures stay text with no unit recorded here; to compare free against total, a caller
	 * must parse both and must assume they share a unit.
	 */
	private String mFreePhysicalMemory = "";
	private String mFreeVirtualMemory = "";
	/**
	 * Counts are text too, so "9" compares greater than "10" as strings; parse before ordering.
	 */
	private String mNumberOfProcesses = "";
	private String mNumberOfUsers = "";
	private String mTotalVirtualMemorySize = "";
	private String mTotalVisibleMemorySize = "";

	public String getCaption() {
		// Returns the stored reference directly; strings are immutable, so the bean cannot be
		// changed through it.
		return mCaption;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String aVersion) {
		mVersion = aVersion;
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

	public String getFreePhysicalMemory() {
		return mFreePhysicalMemory;
	}

	public void setFreePhysicalMemory(String aFreePhysicalMemory) {
		mFreePhysicalMemory = aFreePhysicalMemory;
	}

	public String getFreeVirtualMemory() {
		return mFreeVirtualMemory;
	}

	public void setFreeVirtualMemory(String aFreeVirtualMemory) {
		mFreeVirtualMemory = aFreeVirtualMemory;
	}

	public String getNumberOfProcesses() {
		return mNumberOfProcesses;
	}

	public void setNumberOfProcesses(String aNumberOfProcesses) {
		mNumberOfProcesses = aNumberOfProcesses;
	}

	public String getNumberOfUsers() {
		return mNumberOfUsers;
	}

	public void setNumberOfUsers(String aNumberOfUsers) {
		mNumberOfUsers = aNumberOfUsers;
	}

	public String getTotalVirtualMemorySize() {
		return mTotalVirtualMemorySize;
	}

	public void setTotalVirtualMemorySize(String aTotalVirtualMemorySize) {
		mTotalVirtualMemorySize = aTotalVirtualMemorySize;
	}

	public String getTotalVisibleMemorySize() {
		return mTotalVisibleMemorySize;
	}

	public void setTotalVisibleMemorySize(String aTotalVisibleMemorySize) {
		mTotalVisibleMemorySize = aTotalVisibleMemorySize;
	}
}
