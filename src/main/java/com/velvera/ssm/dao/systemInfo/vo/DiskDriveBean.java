/*
 * Holds one disk record as nineteen text properties: identity, geometry, size and, at the end,
 * where the disk sits behind a controller. Nothing here computes or checks values, so the geometry
 * is never cross-checked; totalSectors is not required to equal totalCylinders × totalHeads ×
 * sectorsPerTrack, such as 1024 × 255 × 63 = 16450560.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "disk" record of the system information; systeminfodao.xml maps its fields
 * (diskLookup).
 */
public class DiskDriveBean implements Serializable {

	/**
	 * A field added while this stays 1 reads as null, not "", from an older stream, because
	 * deserialization does not run the initializers.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mInterfaceType = "";
	private String mMediaType = "";
	private String mModel = "";
	private String mDescription = "";
	private String mManufacturer = "";
	/**
	 * Text; a value such as "512" is never parsed, so it takes no part in any size computation.
	 */
	private String mBytesPerSector = "";
	/**
	 * A count as text; it is not tied to any logical disk records.
	 */
	private String mPartitions = "";
	private String mSectorsPerTrack = "";
	/**
	 * Stored as given; 512-byte sectors times 16450560 sectors would be 8422686720 bytes, but this
	 * class does no such arithmetic and keeps whatever string was set.
	 */
	private String mSize = "";
	private String mTotalCylinders = "";
	private String mTotalHeads = "";
	private String mTotalSectors = "";
	private String mTotalTracks = "";
	private String mTracksPerCylinder = "";
	private String mSerialNumber = "";
	/**
	 * controllerName, enclosureId and slotId are read under those three property names; each is
	 * independent text and stays "" when unset.
	 */
	private String mControllerName = "";
	private String mEnclosureId = "";
	private String mSlotId = "";

	public String getName() {
		return mName;
	}

	public void setName(String aName) {
		mName = aName;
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

	public String getBytesPerSector() {
		return mBytesPerSector;
	}

	public void setBytesPerSector(String aBytesPerSector) {
		mBytesPerSector = aBytesPerSector;
	}

	public String getPartitions() {
		return mPartitions;
	}

	public void setPartitions(String aPartitions) {
		mPartitions = aPartitions;
	}

	public String getSectorsPerTrack() {
		return mSectorsPerTrack;
	}

	public void setSectorsPerTrack(String aSectorsPerTrack) {
		mSectorsPerTrack = aSectorsPerTrack;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String aSize) {
		mSize = aSize;
	}

	public String getTotalCylinders() {
		return mTotalCylinders;
	}

	public void setTotalCylinders(String aTotalCylinders) {
		mTotalCylinders = aTotalCylinders;
	}

	public String getTotalHeads() {
		return mTotalHeads;
	}

	public void setTotalHeads(String aTotalHeads) {
		mTotalHeads = aTotalHeads;
	}

	public String getTotalSectors() {
		return mTotalSectors;
	}

	public void setTotalSectors(String aTotalSectors) {
		mTotalSectors = aTotalSectors;
	}

	public String getTotalTracks() {
		return mTotalTracks;
	}

	public void setTotalTracks(String aTotalTracks) {
		mTotalTracks = aTotalTracks;
	}

	public String getTracksPerCylinder() {
		return mTracksPerCylinder;
	}

	public void setTracksPerCylinder(String aTracksPerCylinder) {
		mTracksPerCylinder = aTracksPerCylinder;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String aSerialNumber) {
		mSerialNumber = aSerialNumber;
	}

	public String getControllerName() {
		return mControllerName;
	}

	public void setControllerName(String aControllerName) {
		mControllerName = aControllerName;
	}

	public String getEnclosureId() {
		return mEnclosureId;
	}

	public void setEnclosureId(String aEnclosureId) {
		mEnclosureId = aEnclosureId;
	}

	public String getSlotId() {
		return mSlotId;
	}

	public void setSlotId(String aSlotId) {
		mSlotId = aSlotId;
	}
}
