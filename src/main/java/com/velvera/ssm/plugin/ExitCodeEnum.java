/*
 * Each constant pairs a numeric value with its name; valueOf(int) converts from numbers and
 * parseString from text.
 */
package com.velvera.ssm.plugin;

/**
 * Plugin exit codes; the ordinal is the result code sent on the wire, so the order must stay.
 */
public enum ExitCodeEnum {
	OK(0, "OK"),
	WARNING(1, "WARNING"),
	CRITICAL(2, "CRITICAL"),
	UNKNOWN(3, "UNKNOWN"),
	NULL(-1, "NULL");

	private final int mValue;
	private final String mFullName;

	private ExitCodeEnum(int aValue, String aFullName) {
		mValue = aValue;
		mFullName = aFullName;
	}

	public int getValue() {
		return mValue;
	}

	public String getFullName() {
		return mFullName;
	}

	/**
	 * Returns the same text as getFullName.
	 */
	public String getName() {
		return mFullName;
	}

	/**
	 * Codes outside 0..3 give UNKNOWN.
	 */
	public static ExitCodeEnum valueOf(int aValue) {
		for (ExitCodeEnum e : values()) {
			// NULL is skipped here, so valueOf(-1) also gives UNKNOWN.
			if (e != NULL && e.mValue == aValue) {
				return e;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Matches the name, ignoring case, or the numeric value; anything else gives NULL.
	 */
	public static ExitCodeEnum parseString(String aValue) {
		if (null == aValue) {
			return NULL;
		}
		String value = aValue.trim();
		for (ExitCodeEnum e : values()) {
			// Examples: " warning " gives WARNING, "2" gives CRITICAL, "-1" or "null" gives NULL,
			// and "7" falls through to NULL.
			if (e.mFullName.equalsIgnoreCase(value) || String.valueOf(e.mValue).equals(value)) {
				return e;
			}
		}
		return NULL;
	}
}
