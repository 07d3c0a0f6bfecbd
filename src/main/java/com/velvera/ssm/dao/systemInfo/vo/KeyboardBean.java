/*
 * Holds one keyboard record as three text properties read by getter name, e.g. getLayout as
 * "layout"; all start as "", and a layout is kept as the string given, never interpreted.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "keyboard" record of the system information; systeminfodao.xml maps its fields
 * (keyboardLookup).
 */
public class KeyboardBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mLayout = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getLayout() {
		return mLayout;
	}

	public void setLayout(String aLayout) {
		mLayout = aLayout;
	}
}
