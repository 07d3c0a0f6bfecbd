/*
 * Immutable serializable record of one disk group. The adapter id, group id and RAID level are set
 * once by the constructor and only read afterward, and the RAID level string is kept as given,
 * possibly null.
 */
package com.velvera.ssm.dao.raid.vo;

import java.io.Serializable;

/**
 * One disk group (array) of an adapter.
 */
public class DeviceGroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int mAdapterId;
	private final int mDiskGroupId;
	private final String mRaidLevel;

	public DeviceGroupBean(int aAdapterId, int aDiskGroupId, String aRaidLevel) {
		mAdapterId = aAdapterId;
		mDiskGroupId = aDiskGroupId;
		mRaidLevel = aRaidLevel;
	}

	public int getAdapterId() {
		return mAdapterId;
	}

	public int getDiskGroupId() {
		return mDiskGroupId;
	}

	public String getRaidLevel() {
		return mRaidLevel;
	}
}
