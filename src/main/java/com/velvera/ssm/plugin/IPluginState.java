/*
 * create() returns a new PluginStateImpl. The exit code and summary can be changed through
 * setters, while the output and performance data can only be read.
 */
package com.velvera.ssm.plugin;

/**
 * Result of a plugin run: an exit code and a summary text.
 */
public interface IPluginState {

	public static IPluginState create() {
		return new PluginStateImpl();
	}

	public ExitCodeEnum getExitCode();

	public void setExitCode(ExitCodeEnum aExitCode);

	public String getSummary();

	public void setSummary(String aSummary);

	/**
	 * The output text, without performance data.
	 */
	public String getOutputData();

	/**
	 * The performance data; "" when there is none.
	 */
	public String getPerfData();
}
