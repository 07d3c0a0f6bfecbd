/*
 * Carries one record of two text fields through getters and setters; both default to "" and accept
 * null unchecked.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "oemString" record of the system information; systeminfodao.xml maps its fields
 * (oemStringLookup).
 */
public class OemStringBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two strings are independent; setting one leaves the other untouched.
	 */
	private String mString1 = "";
	private String mString2 = "";

	public String getString1() {
		return mString1;
	}

	public void setString1(String aString1) {
		mString1 = aString1;
	}

	public String getString2() {
		return mString2;
	}

	public void setString2(String aString2) {
		mString2 = aString2;
	}
}
