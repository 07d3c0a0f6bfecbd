/*
 * Mutable serializable record of one virtual drive. Identity and size are kept as strings
 * defaulting to empty, and the disk group id defaults to -1. Only getStatus derives anything, and
 * it reads just the state string.
 */
package com.velvera.ssm.dao.raid.vo;

import com.velvera.ssm.plugin.ExitCodeEnum;

import java.io.Serializable;
import java.util.Locale;

/**
 * One virtual drive. Its health follows the reported state: offline is CRITICAL, degraded is
 * WARNING, anything else OK.
 */
public class VirtualDriveBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mAdapterId;
	/**
	 * -1 means no disk group has been assigned.
	 */
	private int mDiskGroupId = -1;
	private int mVdId;
	private String mTargetId = "";
	private String mName = "";
	private String mRaidLevel = "";
	private String mVdSize = "";
	private String mNumberOfDrives = "";
	private String mState = "";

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

	public int getVdId() {
		return mVdId;
	}

	public void setVdId(int aVdId) {
		mVdId = aVdId;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public void setTargetId(String aTargetId) {
		mTargetId = aTargetId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getRaidLevel() {
		return mRaidLevel;
	}

	public void setRaidLevel(String aRaidLevel) {
		mRaidLevel = aRaidLevel;
	}

	public String getVdSize() {
		return mVdSize;
	}

	public void setVdSize(String aVdSize) {
		mVdSize = aVdSize;
	}

	public String getNumberOfDrives() {
		return mNumberOfDrives;
	}

	public void setNumberOfDrives(String aNumberOfDrives) {
		mNumberOfDrives = aNumberOfDrives;
	}

	public String getState() {
		return mState;
	}

	public void setState(String aState) {
		mState = aState;
	}

	public int getStatus() {
		// Null becomes empty and matching ignores case, so a missing or empty state ranks OK.
		String state = mState == null ? "" : mState.toLowerCase(Locale.ENGLISH);
		// Offline is tested first, so a state naming both offline and degraded is CRITICAL.
		if (state.contains("offline"))
			return ExitCodeEnum.CRITICAL.getValue();
		// The substring "degrade" matches both "Degraded" and "Partially Degraded", so both give
		// WARNING.
		if (state.contains("degrade"))
			return ExitCodeEnum.WARNING.getValue();
		return ExitCodeEnum.OK.getValue();
	}
}
