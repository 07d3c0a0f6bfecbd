/*
 * Mutable, serializable plugin result: an exit code, OK by default, and the raw summary text,
 * which getOutputData and getPerfData split at the first '|'.
 */
package com.velvera.ssm.plugin;

import java.io.Serializable;

public class PluginStateImpl implements IPluginState, Serializable {
	private static final long serialVersionUID = 1L;

	private ExitCodeEnum mExitCode = ExitCodeEnum.OK;
	private String mSummary = "";

	public PluginStateImpl() {
	}

	public PluginStateImpl(ExitCodeEnum aExitCode, String aSummary) {
		mExitCode = aExitCode;
		mSummary = aSummary;
	}

	@Override
	public ExitCodeEnum getExitCode() {
		return mExitCode;
	}

	@Override
	public void setExitCode(ExitCodeEnum aExitCode) {
		mExitCode = aExitCode;
	}

	@Override
	public String getSummary() {
		return mSummary;
	}

	@Override
	public void setSummary(String aSummary) {
		mSummary = aSummary;
	}

	/**
	 * A summary in the Nagios form "output|perfdata" gives the part before the first '|'.
	 */
	@Override
	public String getOutputData() {
		// Example: the summary "DISK OK|/=5MB;;" gives output "DISK OK" and perf data "/=5MB;;";
		// any later '|' stays in the perf data. A null summary gives null here and an empty string
		// from getPerfData.
		int i = null == mSummary ? -1 : mSummary.indexOf('|');
		return i < 0 ? mSummary : mSummary.substring(0, i);
	}

	@Override
	public String getPerfData() {
		int i = null == mSummary ? -1 : mSummary.indexOf('|');
		return i < 0 ? "" : mSummary.substring(i + 1);
	}

	@Override
	public String toString() {
		return mExitCode + ": " + mSummary;
	}
}
