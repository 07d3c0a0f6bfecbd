/*
 * Holds one floppy record as three text properties read by getter name, each starting as ""; a
 * setter given null makes its pair value null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "floppy" record of the system information; systeminfodao.xml maps its fields
 * (floppyLookup).
 */
public class FloppyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mManufacturer = "";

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

	public String getManufacturer() {
		return mManufacturer;
	}

	public void setManufacturer(String aManufacturer) {
		mManufacturer = aManufacturer;
	}
}
