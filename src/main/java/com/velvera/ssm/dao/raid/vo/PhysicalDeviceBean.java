/*
 * Mutable serializable record of one physical drive behind an adapter, filled through setters and
 * reduced to one health code by getStatus. getStatus combines getFWStatus, the two port predicates
 * and four nullable error counters, and any failing check forces CRITICAL. Strings default to
 * empty, while the port statuses and counters default to null. The checks treat null as no data
 * rather than failure, except for port 0.
 */
package com.velvera.ssm.dao.raid.vo;

import com.velvera.ssm.plugin.ExitCodeEnum;

import java.io.Serializable;
import java.util.Locale;

/**
 * One physical drive behind a RAID adapter. Its health comes from the firmware state, the port
 * states and the error counters.
 */
public class PhysicalDeviceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mAdapterId;
	/**
	 * -1 marks a drive not placed in any disk group until setDiskGroupId is called.
	 */
	private int mDiskGroupId = -1;
	private int mSlotNumber;
	private int mEnclosureId;
	private String mDeviceId = "";
	private String mFirmwareState = "";
	/**
	 * The counters are Integer, not int, so null means unreported and isNonZero skips it.
	 */
	private Integer mMediaErrorCount;
	private Integer mOtherErrorCount;
	private Integer mPredictiveFailureCount;
	private Integer mLpfeSeqNumber;
	private String mRawSize = "";
	private String mInquiryData = "";
	private String mDeviceSpeed = "";
	private String mMediaType = "";
	/**
	 * Left null by default; getPort0State then reports false, which alone makes getStatus
	 * CRITICAL.
	 */
	private String mPort0Status;
	private String mPort1Status;
	private String mOperationProgress = "";

	public int getAdapterId() {
		return mAdapterId;
	}

	public void setAdapterId(int aAdapterId) {
		mAdapterId = aAdapterId;
	}

	public int getDiskGroupId() {
		return mDiskGroupId;
	}

	public void setDiskGroupId(int aDiskGroupId) {
		mDiskGroupId = aDiskGroupId;
	}

	public int getSlotNumber() {
		return mSlotNumber;
	}

	public void setSlotNumber(int aSlotNumber) {
		mSlotNumber = aSlotNumber;
	}

	public int getEnclosureId() {
		return mEnclosureId;
	}

	public void setEnclosureId(int aEnclosureId) {
		mEnclosureId = aEnclosureId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String aDeviceId) {
		mDeviceId = aDeviceId;
	}

	public String getFirmwareState() {
		return mFirmwareState;
	}

	public void setFirmwareState(String aFirmwareState) {
		mFirmwareState = aFirmwareState;
	}

	public Integer getMediaErrorCount() {
		return mMediaErrorCount;
	}

	public void setMediaErrorCount(Integer aMediaErrorCount) {
		mMediaErrorCount = aMediaErrorCount;
	}

	public Integer getOtherErrorCount() {
		return mOtherErrorCount;
	}

	public void setOtherErrorCount(Integer aOtherErrorCount) {
		mOtherErrorCount = aOtherErrorCount;
	}

	public Integer getPredictiveFailureCount() {
		return mPredictiveFailureCount;
	}

	public void setPredictiveFailureCount(Integer aPredictiveFailureCount) {
		mPredictiveFailureCount = aPredictiveFailureCount;
	}

	public Integer getLpfeSeqNumber() {
		return mLpfeSeqNumber;
	}

	public void setLpfeSeqNumber(Integer aLpfeSeqNumber) {
		mLpfeSeqNumber = aLpfeSeqNumber;
	}

	public String getRawSize() {
		return mRawSize;
	}

	public void setRawSize(String aRawSize) {
		mRawSize = aRawSize;
	}

	public String getInquiryData() {
		return mInquiryData;
	}

	public void setInquiryData(String aInquiryData) {
		mInquiryData = aInquiryData;
	}

	public String getDeviceSpeed() {
		return mDeviceSpeed;
	}

	public void setDeviceSpeed(String aDeviceSpeed) {
		mDeviceSpeed = aDeviceSpeed;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public void setMediaType(String aMediaType) {
		mMediaType = aMediaType;
	}

	public String getPort0Status() {
		return mPort0Status;
	}

	public void setPort0Status(String aPort0Status) {
		mPort0Status = aPort0Status;
	}

	public String getPort1Status() {
		return mPort1Status;
	}

	public void setPort1Status(String aPort1Status) {
		mPort1Status = aPort1Status;
	}

	public String getOperationProgress() {
		return mOperationProgress;
	}

	public void setOperationProgress(String aOperationProgress) {
		mOperationProgress = aOperationProgress;
	}

	/** Port 0 must report an active link. */
	public boolean getPort0State() {
		// Case-insensitive substring match on the status text; null, or text without "active",
		// gives false.
		return mPort0Status != null && mPort0Status.toLowerCase(Locale.ENGLISH).contains("active");
	}

	/** Port 1 is optional: absent or empty counts as healthy. */
	public boolean getPort1State() {
		// Null or whitespace-only text counts as healthy, so a drive without a second port does
		// not turn CRITICAL.
		return mPort1Status == null || mPort1Status.trim().isEmpty()
				|| mPort1Status.toLowerCase(Locale.ENGLISH).contains("active");
	}

	/**
	 * Online, spare, good unconfigured and JBOD drives are OK; a rebuild or copyback is WARNING;
	 * every other state (offline, failed, bad, missing, foreign...) is CRITICAL.
	 */
	public ExitCodeEnum getFWStatus() {
		String state = mFirmwareState == null ? "" : mFirmwareState.toLowerCase(Locale.ENGLISH);
		// This runs before the OK words, so a state naming both, such as "Online, rebuild", is
		// WARNING.
		if (state.contains("rebuild") || state.contains("copyback"))
			return ExitCodeEnum.WARNING;
		// "good" covers e.g. "Unconfigured(good)"; "Unconfigured(bad)" matches none of these words
		// and ends CRITICAL.
		if (state.contains("online") || state.contains("hotspare") || state.contains("hot spare")
				|| state.contains("good") || state.contains("jbod"))
			return ExitCodeEnum.OK;
		// Also reached for a null or empty firmware state.
		return ExitCodeEnum.CRITICAL;
	}

	/**
	 * CRITICAL when the firmware state is critical, a port is down or any error counter is
	 * non-zero; otherwise the firmware status (WARNING while rebuilding).
	 */
	public int getStatus() {
		ExitCodeEnum fw = getFWStatus();
		// Any one failing check is enough. For example, an online drive with a media error count
		// of 2 returns CRITICAL, while a rebuilding drive with zero or null counters and active
		// ports stays WARNING.
		if (fw == ExitCodeEnum.CRITICAL || !getPort0State() || !getPort1State() || isNonZero(mMediaErrorCount)
				|| isNonZero(mOtherErrorCount) || isNonZero(mPredictiveFailureCount) || isNonZero(mLpfeSeqNumber))
			return ExitCodeEnum.CRITICAL.getValue();
		// Only OK or WARNING can reach here, since CRITICAL was returned above.
		return fw.getValue();
	}

	/**
	 * Null counts as zero; negative values count as non-zero.
	 */
	private static boolean isNonZero(Integer aCount) {
		return aCount != null && aCount.intValue() != 0;
	}
}
