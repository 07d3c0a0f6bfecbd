/*
 * Holds one account record as six text properties; a getter's name is the property name the lookup
 * map must use, so getName is read as "name". Every field starts as "", so an unset value reads as
 * an empty string, while the setters store whatever they are given, null included.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "account" record of the system information; systeminfodao.xml maps its fields
 * (accountLookup).
 */
public class AccountBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mCaption = "";
	private String mDescription = "";
	private String mFullName = "";
	/**
	 * Kept as text; no true/false parsing happens here.
	 */
	private String mDisabled = "";
	private String mDomain = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
	}

	public String getCaption() {
		return mCaption;
	}

	public void setCaption(String aCaption) {
		mCaption = aCaption;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getFullName() {
		return mFullName;
	}

	public void setFullName(String aFullName) {
		mFullName = aFullName;
	}

	public String getDisabled() {
		return mDisabled;
	}

	public void setDisabled(String aDisabled) {
		mDisabled = aDisabled;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String aDomain) {
		mDomain = aDomain;
	}
}
