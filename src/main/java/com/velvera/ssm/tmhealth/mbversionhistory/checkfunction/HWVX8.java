/*
 * Version check HWVX8 gives two characters, GPIO28 first and then GPIO39, so "01" means only
 * GPIO39 is high.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

/**
 * Hardware version from GPIO 28, 39.
 */
public class HWVX8 extends HWV {

	public HWVX8(String aExpectedResult) {
		super("HWVX8", aExpectedResult, 28, 39);
	}
}
