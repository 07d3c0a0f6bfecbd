package com.velvera.ssm.dao.storage.enu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each status has a display name, a numeric severity (0 good, 1 warning, 2 critical, 3
 * missing/unavailable) and a short label.
 */
public enum SMARTStatusEnum
{
	/**
	 * MISSING and UNAVAILABLE share 3. valueOf(3) returns MISSING because it is declared first.
	 */
	MISSING("Missing", 3, "Missing"),
	UNAVAILABLE("Unavailable", 3, "Unavailable"),
	/** No errors found */
	OK("SMART check OK", 0, "Good"),
	/** Critical errors found */
	CRITICAL("SMART check failed", 2, "Bad"),
	/** Warnings found */
	WARN("Warning", 1, "Warning");

	private static Logger logger = LoggerFactory.getLogger(SMARTStatusEnum.class);

	private final String mName;
	private final String mShortName;
	private final int mValue;

	private SMARTStatusEnum(String name, int value, String shortName)
	{
		mName = name;
		mValue = value;
		mShortName = shortName;
	}

	public int getValue()
	{
		return this.mValue;
	}

	public String getName()
	{
		return this.mName;
	}

	public String getShortName()
	{
		return this.mShortName;
	}

	/**
	 * Returns the first constant with the given state value.
	 * 
	 * @param value state value you want to look for
	 * @return the matching constant, or null if none matches
	 */
	public static SMARTStatusEnum valueOf(int value)
	{
		SMARTStatusEnum[] values = SMARTStatusEnum.values();
		for (SMARTStatusEnum e : values)
		{
			if (e.getValue() == value)
			{
				return e;
			}
		}
		return null;
	}

	/**
	 * Matches the long name, for example "SMART check OK", not the short label "Good". Unknown or
	 * null input gives null.
	 */
	public static SMARTStatusEnum parseString(String value)
	{
		SMARTStatusEnum[] values = SMARTStatusEnum.values();
		SMARTStatusEnum result = null;
		for (SMARTStatusEnum e : values)
		{
			if(e.getName().equals(value))
			{
				result = e;
				break;
			}
		}
		return result;
	}
}
