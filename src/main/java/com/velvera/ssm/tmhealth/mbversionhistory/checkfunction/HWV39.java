/*
 * Version check named HWV39 that reads only GPIO39, giving "1" or "0".
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

/**
 * Hardware version from GPIO 39.
 */
public class HWV39 extends HWV {

	public HWV39(String aExpectedResult) {
		super("HWV39", aExpectedResult, 39);
	}
}
