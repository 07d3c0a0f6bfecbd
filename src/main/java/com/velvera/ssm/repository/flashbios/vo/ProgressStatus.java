/*
 * Mutable holder for a progress summary text and its exit code.
 */
package com.velvera.ssm.repository.flashbios.vo;

import com.velvera.ssm.plugin.ExitCodeEnum;

public class ProgressStatus {
	private String summary;
	private ExitCodeEnum exitCode;

	/**
	 * Defaults are an empty summary and UNKNOWN, not null.
	 */
	public ProgressStatus() {
		this.summary = "";
		this.exitCode = ExitCodeEnum.UNKNOWN;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public ExitCodeEnum getExitCode() {
		return exitCode;
	}

	public void setExitCode(ExitCodeEnum exitCode) {
		this.exitCode = exitCode;
	}
}
