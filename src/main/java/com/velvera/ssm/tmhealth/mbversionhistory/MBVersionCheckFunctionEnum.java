/*
 * Maps check-function names and integer codes to constants, and turns a constant plus an
 * expected-value string into the matching IMBHWVersionCheckFunction. A caller first resolves a
 * name with parseString, as MBVersionFactory does, then calls createCheckFunction on the result.
 * Both lookups fall back to Unknown, for which createCheckFunction returns null.
 */
package com.velvera.ssm.tmhealth.mbversionhistory;

import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.HWV;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.HWV38;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.HWV39;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.HWVX7;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.HWVX8;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.IMBHWVersionCheckFunction;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.MBModel;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.Manufacturer;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.Version;

public enum MBVersionCheckFunctionEnum {
	Unknown("Unknown",-1),
	HWV("HWV", 0),
	HWV38("HWV38", 1),
	HWV39("HWV39", 2),
	HWVX7("HWVX7", 3),
	HWVX8("HWVX8", 4),
	Manufacturer("Manufacturer", 5),
	MBModel("MBModel", 6),
	Version("Version", 7);
	
	private final String mShortname;
	private final int mValue;

	MBVersionCheckFunctionEnum(String shortname, int value) {
		mShortname = shortname;
		mValue = value;
	}
	
	public String getName() {
		return mShortname;
	}
	
	/**
	 * Linear search by numeric code; a code not listed, such as 8 or -2, yields Unknown, as does
	 * -1, which is Unknown's own code.
	 */
	public static MBVersionCheckFunctionEnum valueOf(int value) {
		MBVersionCheckFunctionEnum[] values = MBVersionCheckFunctionEnum.values();
		MBVersionCheckFunctionEnum result = Unknown;
		for(MBVersionCheckFunctionEnum e:values) {
			if(e.getValue() == value) {
				result = e;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Matches the short name exactly and case-sensitively, so "hwv" or " HWV" gives Unknown; a
	 * null argument also gives Unknown because equals with a null argument returns false.
	 */
	public static MBVersionCheckFunctionEnum parseString(String value) {
		MBVersionCheckFunctionEnum[] values = MBVersionCheckFunctionEnum.values();
		MBVersionCheckFunctionEnum result = Unknown;
		for(MBVersionCheckFunctionEnum e:values) {
			if(e.getName().equals(value)) {
				result = e;
				break;
			}
		}
		return result;
	}
	
	public int getValue() {
		return mValue;
	}
	
	/**
	 * Each check constant maps to the class of the same name, which receives the expected string
	 * unchanged; Unknown falls to the default branch and yields null.
	 */
	public IMBHWVersionCheckFunction createCheckFunction(String expected) {
		switch(this) {
		case HWV:
			return new HWV(expected);
		case HWV38:
			return new HWV38(expected);
		case HWV39:
			return new HWV39(expected);
		case HWVX7:
			return new HWVX7(expected);
		case HWVX8:
			return new HWVX8(expected);
		case Manufacturer:
			return new Manufacturer(expected);
		case MBModel:
			return new MBModel(expected);
		case Version:
			return new Version(expected);
		default:
			return null;
		}
	}
}
