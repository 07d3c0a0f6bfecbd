/*
 * Version check named HWV38 that reads only GPIO38, giving "1" or "0".
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

/**
 * Hardware version from GPIO 38.
 */
public class HWV38 extends HWV {

	public HWV38(String aExpectedResult) {
		super("HWV38", aExpectedResult, 38);
	}
}
