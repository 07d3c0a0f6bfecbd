/*
 * Four severity levels, each with a display name; SeverityExitCodeConverter maps them to plugin
 * exit codes.
 */
package com.velvera.ssm.plugin;

/**
 * Severity of a monitored item.
 */
public enum SeverityEnum {
	NORMAL("Normal"),
	WARNING("Warning"),
	CRITICAL("Critical"),
	UNKNOWN("Unknown");

	private final String mName;

	private SeverityEnum(String aName) {
		mName = aName;
	}

	public String getName() {
		return mName;
	}
}
