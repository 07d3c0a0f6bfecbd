/*
 * Carries one port connector record as five text fields through paired getters and setters with no
 * other logic. Each starts as "", and a setter stores null unchanged if passed.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "portconnector" record of the system information; systeminfodao.xml maps its fields
 * (portconnectorLookup).
 */
public class PortConnectorBean implements Serializable {

	/**
	 * Fixed at 1 so field changes keep the same stream ID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Internal and external designator and type come in matching pairs, yet each is set
	 * separately; filling one side leaves the other at "".
	 */
	private String mInternalReferenceDesignator = "";
	private String mInternalConnectorType = "";
	private String mExternalReferenceDesignator = "";
	private String mExternalConnectorType = "";
	/**
	 * Port type is free text; nothing here restricts its values.
	 */
	private String mPortType = "";

	public String getInternalReferenceDesignator() {
		return mInternalReferenceDesignator;
	}

	public void setInternalReferenceDesignator(String aInternalReferenceDesignator) {
		mInternalReferenceDesignator = aInternalReferenceDesignator;
	}

	public String getInternalConnectorType() {
		return mInternalConnectorType;
	}

	public void setInternalConnectorType(String aInternalConnectorType) {
		mInternalConnectorType = aInternalConnectorType;
	}

	public String getExternalReferenceDesignator() {
		return mExternalReferenceDesignator;
	}

	public void setExternalReferenceDesignator(String aExternalReferenceDesignator) {
		mExternalReferenceDesignator = aExternalReferenceDesignator;
	}

	public String getExternalConnectorType() {
		return mExternalConnectorType;
	}

	public void setExternalConnectorType(String aExternalConnectorType) {
		mExternalConnectorType = aExternalConnectorType;
	}

	public String getPortType() {
		return mPortType;
	}

	public void setPortType(String aPortType) {
		mPortType = aPortType;
	}
}
