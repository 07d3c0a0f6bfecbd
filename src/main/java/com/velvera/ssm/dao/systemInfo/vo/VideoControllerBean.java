/*
 * Holds six text fields of one video controller record, each read and written through a plain
 * getter and setter pair. All fields start as "", so a field that was never set still returns a
 * non-null string, unless a setter was handed null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "videocontroller" record of the system information; systeminfodao.xml maps its fields
 * (videocontrollerLookup).
 */
public class VideoControllerBean implements Serializable {

	/**
	 * A fixed version id, so serialized beans stay readable while the fields keep the same names
	 * and types.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mVideoProcessor = "";
	private String mDriverVersion = "";
	/**
	 * Kept as text like the other fields, so the value reaches callers in the form it was set.
	 */
	private String mAdapterRam = "";
	private String mVideoModeDescription = "";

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

	public String getVideoProcessor() {
		return mVideoProcessor;
	}

	public void setVideoProcessor(String aVideoProcessor) {
		mVideoProcessor = aVideoProcessor;
	}

	public String getDriverVersion() {
		return mDriverVersion;
	}

	public void setDriverVersion(String aDriverVersion) {
		mDriverVersion = aDriverVersion;
	}

	public String getAdapterRam() {
		return mAdapterRam;
	}

	public void setAdapterRam(String aAdapterRam) {
		mAdapterRam = aAdapterRam;
	}

	public String getVideoModeDescription() {
		return mVideoModeDescription;
	}

	public void setVideoModeDescription(String aVideoModeDescription) {
		mVideoModeDescription = aVideoModeDescription;
	}
}
