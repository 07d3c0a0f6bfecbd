/*
 * Carries one processor record as twenty text fields, exposed through paired getters and setters
 * that only store and return. Every field begins as the empty string, so a record filled from a
 * partial source reads "" for the gaps. Setters do not check their argument, so a null passed in
 * replaces the default and is returned as null later.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "processor" record of the system information; systeminfodao.xml maps its fields
 * (processorLookup).
 */
public class ProcessorBean implements Serializable {

	/**
	 * Fixed at 1 so the stream ID survives field changes; fields absent from an older stream are
	 * restored as null, not "", since initializers do not run on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mSocketDesignation = "";
	private String mVer = "";
	private String mVoltageCaps = "";
	/**
	 * Processor ID and CPU ID are two distinct fields; setting one does not fill the other.
	 */
	private String mProcessorId = "";
	private String mManufacturer = "";
	/**
	 * Clock speeds and cache sizes stay text with no unit recorded; comparing current to maximum
	 * speed needs both parsed first.
	 */
	private String mCurrentClockSpeed = "";
	private String mMaxClockSpeed = "";
	private String mL1CacheSize = "";
	private String mL1CacheSpeed = "";
	private String mL2CacheSize = "";
	private String mL3CacheSize = "";
	/**
	 * Core and thread counts are text, so "16" sorts before "4" as strings; parse them to compare.
	 */
	private String mCoreCount = "";
	private String mCoreEnabled = "";
	private String mThreadCount = "";
	/**
	 * Status and index are separate strings; nothing ties one to the other.
	 */
	private String mProcessorStatus = "";
	private String mProcessorIndex = "";
	/**
	 * The load percentage is text; nothing here limits it to a range, so a caller must parse and
	 * check it before use.
	 */
	private String mLoadPercentage = "";
	private String mCpuId = "";

	public String getName() {
		// Returns the stored reference itself; String is immutable, so callers cannot change the
		// bean through it.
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

	public String getSocketDesignation() {
		return mSocketDesignation;
	}

	public void setSocketDesignation(String aSocketDesignation) {
		mSocketDesignation = aSocketDesignation;
	}

	public String getVer() {
		return mVer;
	}

	public void setVer(String aVer) {
		mVer = aVer;
	}

	public String getVoltageCaps() {
		return mVoltageCaps;
	}

	public void setVoltageCaps(String aVoltageCaps) {
		mVoltageCaps = aVoltageCaps;
	}

	public String getProcessorId() {
		return mProcessorId;
	}

	public void setProcessorId(String aProcessorId) {
		mProcessorId = aProcessorId;
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}

	public String getCurrentClockSpeed() {
		return mCurrentClockSpeed;
	}

	public void setCurrentClockSpeed(String aCurrentClockSpeed) {
		mCurrentClockSpeed = aCurrentClockSpeed;
	}

	public String getMaxClockSpeed() {
		return mMaxClockSpeed;
	}

	public void setMaxClockSpeed(String aMaxClockSpeed) {
		mMaxClockSpeed = aMaxClockSpeed;
	}

	public String getL1CacheSize() {
		return mL1CacheSize;
	}

	public void setL1CacheSize(String aL1CacheSize) {
		mL1CacheSize = aL1CacheSize;
	}

	public String getL1CacheSpeed() {
		return mL1CacheSpeed;
	}

	public void setL1CacheSpeed(String aL1CacheSpeed) {
		mL1CacheSpeed = aL1CacheSpeed;
	}

	public String getL2CacheSize() {
		return mL2CacheSize;
	}

	public void setL2CacheSize(String aL2CacheSize) {
		mL2CacheSize = aL2CacheSize;
	}

	public String getL3CacheSize() {
		return mL3CacheSize;
	}

	public void setL3CacheSize(String aL3CacheSize) {
		mL3CacheSize = aL3CacheSize;
	}

	public String getCoreCount() {
		return mCoreCount;
	}

	public void setCoreCount(String aCoreCount) {
		mCoreCount = aCoreCount;
	}

	public String getCoreEnabled() {
		return mCoreEnabled;
	}

	public void setCoreEnabled(String aCoreEnabled) {
		mCoreEnabled = aCoreEnabled;
	}

	public String getThreadCount() {
		return mThreadCount;
	}

	public void setThreadCount(String aThreadCount) {
		mThreadCount = aThreadCount;
	}

	public String getProcessorStatus() {
		return mProcessorStatus;
	}

	public void setProcessorStatus(String aProcessorStatus) {
		mProcessorStatus = aProcessorStatus;
	}

	public String getProcessorIndex() {
		return mProcessorIndex;
	}

	public void setProcessorIndex(String aProcessorIndex) {
		mProcessorIndex = aProcessorIndex;
	}

	public String getLoadPercentage() {
		return mLoadPercentage;
	}

	public void setLoadPercentage(String aLoadPercentage) {
		mLoadPercentage = aLoadPercentage;
	}

	public String getCpuId() {
		return mCpuId;
	}

	public void setCpuId(String aCpuId) {
		mCpuId = aCpuId;
	}
}
