/*
 * Mutable serializable record of one RAID adapter. The identity and firmware strings default to
 * empty, and both monitor flags default to true. getBbuStatus and getBbuStatusInfoMsg derive the
 * battery health and its message from the two BBU strings alone, while mStatus is stored exactly
 * as given.
 */
package com.velvera.ssm.dao.raid.vo;

import com.velvera.ssm.plugin.ExitCodeEnum;

import java.io.Serializable;
import java.util.Locale;

/**
 * One RAID adapter. The BBU health comes from the BBU presence and its reported state.
 */
public class AdapterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mAdapterId;
	private String mProductName = "";
	private String mSerialNo = "";
	private String mFwVersion = "";
	private String mBbu = "";
	private String mBbuState = "";
	private int mStatus;
	private boolean mMonitored = true;
	private boolean mBBUMonitored = true;

	public int getAdapterId() {
		return mAdapterId;
	}

	public void setAdapterId(int aAdapterId) {
		mAdapterId = aAdapterId;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String aProductName) {
		mProductName = aProductName;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String aSerialNo) {
		mSerialNo = aSerialNo;
	}

	public String getFwVersion() {
		return mFwVersion;
	}

	public void setFwVersion(String aFwVersion) {
		mFwVersion = aFwVersion;
	}

	/**
	 * BBU presence as the adapter reports it, e.g. "Present" or "Absent".
	 */
	public String getBbu() {
		return mBbu;
	}

	public void setBbu(String aBbu) {
		mBbu = aBbu;
	}

	/**
	 * BBU (or CacheVault) state as the adapter reports it, e.g. "Optimal".
	 */
	public String getBbuState() {
		return mBbuState;
	}

	public void setBbuState(String aBbuState) {
		mBbuState = aBbuState;
	}

	/**
	 * An absent BBU or a failed one is CRITICAL; a learning, charging or degraded BBU is WARNING;
	 * an optimal one is OK.
	 */
	public int getBbuStatus() {
		// Null fields become empty strings, and matching ignores case under a fixed English
		// locale, so "Optimal" and "OPTIMAL" rank alike.
		String bbu = mBbu == null ? "" : mBbu.toLowerCase(Locale.ENGLISH);
		String state = mBbuState == null ? "" : mBbuState.toLowerCase(Locale.ENGLISH);
		// This test runs first, so an empty or missing state is CRITICAL even when the BBU is
		// present. For example, "Present" with state "Charging" falls through to WARNING, and so
		// does any state text not recognized below.
		if (bbu.contains("absent") || state.contains("fail") || state.isEmpty())
			return ExitCodeEnum.CRITICAL.getValue();
		if (state.contains("optimal") || state.equals("ok"))
			return ExitCodeEnum.OK.getValue();
		return ExitCodeEnum.WARNING.getValue();
	}

	public String getBbuStatusInfoMsg(String aSensorName) {
		// Absence wins over the state text; an empty or null state is shown as failed, matching
		// its CRITICAL rank, e.g. "BBU is failed".
		if (mBbu != null && mBbu.toLowerCase(Locale.ENGLISH).contains("absent"))
			return aSensorName + " is absent";
		return aSensorName + " is " + (mBbuState == null || mBbuState.isEmpty() ? "failed" : mBbuState);
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int aStatus) {
		mStatus = aStatus;
	}

	public boolean isMonitored() {
		return mMonitored;
	}

	public void setMonitored(boolean aMonitored) {
		mMonitored = aMonitored;
	}

	public boolean isBBUMonitored() {
		return mBBUMonitored;
	}

	public void setBBUMonitored(boolean aBBUMonitored) {
		mBBUMonitored = aBBUMonitored;
	}
}
