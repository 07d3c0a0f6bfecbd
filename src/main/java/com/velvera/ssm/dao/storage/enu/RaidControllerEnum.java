package com.velvera.ssm.dao.storage.enu;

/**
 * Controller families, each with a short name and a numeric code. Both lookups return null when
 * nothing matches.
 */
public enum RaidControllerEnum {
	SAS("SAS", 0), // SAS (LSI-2008)
	ATA("ATA", 1);

	private final String mShortname;
	private final int mValue;

	private RaidControllerEnum(String shortname, int value) {
		mShortname = shortname;
		mValue = value;
	}

	public int getValue() {
		return this.mValue;
	}

	public String getName() {
		return this.mShortname;
	}

	/**
	 * Returns the constant with the given value.
	 * 
	 * @param value value you want to look for
	 * @return the matching constant, or null if none matches
	 */
	public static RaidControllerEnum valueOf(int value) {
		RaidControllerEnum[] values = RaidControllerEnum.values();
		for (RaidControllerEnum e : values) {
			if (e.getValue() == value) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The match is exact and case-sensitive, so "SAS" matches but "sas" or null gives null.
	 */
	public static RaidControllerEnum parseString(String value) {
		RaidControllerEnum[] values = RaidControllerEnum.values();
		RaidControllerEnum result = null;
		for (RaidControllerEnum e : values) {
			if(e.getName().equals(value)) {
				result = e;
				break;
			}
		}
		return result;
	}
}
