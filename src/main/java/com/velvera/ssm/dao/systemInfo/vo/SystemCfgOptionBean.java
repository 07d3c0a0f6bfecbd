/*
 * Carries one record of two text fields through getters and setters; each defaults to "" and a
 * setter stores null if given it.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "systemCfgOption" record of the system information; systeminfodao.xml maps its fields
 * (systemCfgOptionLookup).
 */
public class SystemCfgOptionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The two options are independent; setting one leaves the other unchanged.
	 */
	private String mOption1 = "";
	private String mOption2 = "";

	public String getOption1() {
		return mOption1;
	}

	public void setOption1(String aOption1) {
		mOption1 = aOption1;
	}

	public String getOption2() {
		return mOption2;
	}

	public void setOption2(String aOption2) {
		mOption2 = aOption2;
	}
}
