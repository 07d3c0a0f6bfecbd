/*
 * Extends ItemBean with string identity fields for the disk. Disk items can therefore travel in
 * the same lists, sorting and serialization as other health items while carrying controller and
 * slot details. The added fields start null and have no derived logic. compareTo still orders by
 * the inherited index only, so two disks with equal indexes compare as equal whatever their serial
 * numbers.
 */
package com.velvera.ssm.dao.storage;

import com.velvera.ssm.dao.health.vo.ItemBean;

/**
 * A disk health item with the disk's identity.
 */
public class StorageItemBean extends ItemBean {

	private static final long serialVersionUID = 1L;

	private String mController;
	private String mInterfaceType;
	private String mMediaType;
	private String mModel;
	private String mModelFamily;
	private String mSN;
	private String mSize;
	/**
	 * The slot is a string here, unlike the int slot of DeviceBean.
	 */
	private String mSlotId;

	public String getController() {
		return mController;
	}

	public void setController(String aController) {
		mController = aController;
	}

	public String getInterfaceType() {
		return mInterfaceType;
	}

	public void setInterfaceType(String aInterfaceType) {
		mInterfaceType = aInterfaceType;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public void setMediaType(String aMediaType) {
		mMediaType = aMediaType;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String aModel) {
		mModel = aModel;
	}

	public String getModelFamily() {
		return mModelFamily;
	}

	public void setModelFamily(String aModelFamily) {
		mModelFamily = aModelFamily;
	}

	public String getSN() {
		return mSN;
	}

	public void setSN(String aSN) {
		mSN = aSN;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String aSize) {
		mSize = aSize;
	}

	public String getSlotId() {
		return mSlotId;
	}

	public void setSlotId(String aSlotId) {
		mSlotId = aSlotId;
	}
}
