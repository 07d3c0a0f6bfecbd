/*
 * Version check HWVX7 gives two characters, GPIO39 first and then GPIO38, so "10" means only
 * GPIO39 is high.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

/**
 * Hardware version from GPIO 39, 38.
 */
public class HWVX7 extends HWV {

	public HWVX7(String aExpectedResult) {
		super("HWVX7", aExpectedResult, 39, 38);
	}
}
