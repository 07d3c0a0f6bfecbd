/*
 * Stateless mapping: NORMAL gives OK, and WARNING and CRITICAL keep their names. UNKNOWN, null and
 * any other constant give UNKNOWN.
 */
package com.velvera.ssm.plugin;

/**
 * Maps a severity to the plugin exit code of the same meaning.
 */
public class SeverityExitCodeConverter {

	private SeverityExitCodeConverter() {
	}

	public static ExitCodeEnum convert(SeverityEnum aSeverity) {
		if (null == aSeverity) {
			return ExitCodeEnum.UNKNOWN;
		}
		switch (aSeverity) {
		case NORMAL:
			return ExitCodeEnum.OK;
		case WARNING:
			return ExitCodeEnum.WARNING;
		case CRITICAL:
			return ExitCodeEnum.CRITICAL;
		default:
			return ExitCodeEnum.UNKNOWN;
		}
	}
}
