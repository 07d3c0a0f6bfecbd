/*
 * Carries one logical disk record as nine text fields, reached only through paired getters and
 * setters that store and return values with no other logic. Each field starts as the empty string,
 * so a value that is never set reads as "" and not null.
 */
package com.velvera.ssm.dao.systemInfo.vo;

import java.io.Serializable;

/**
 * One "logicaldisk" record of the system information; systeminfodao.xml maps its fields
 * (logicaldiskLookup).
 */
public class LogicalDiskBean implements Serializable {

	/**
	 * Fixed at 1, so the stream ID stays the same when fields are added or removed; a field
	 * missing from an older stream comes back null, because field initializers do not run on
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mDescription = "";
	private String mVolumeName = "";
	private String mVolumeSerialNumber = "";
	private String mFileSystem = "";
	private String mSize = "";
	/**
	 * Size and free space stay text, and nothing here parses them, so a caller must convert both
	 * before subtracting one from the other.
	 */
	private String mFreeSpace = "";
	private String mDriveType = "";
	private String mCompressed = "";

	public String getName() {
		return mName;
	}

	/**
	 * A setter stores its argument as given, so passing null replaces the empty default with null.
	 */
	public void setName(String aName) {
		mName = aName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public String getVolumeName() {
		return mVolumeName;
	}

	public void setVolumeName(String aVolumeName) {
		mVolumeName = aVolumeName;
	}

	public String getVolumeSerialNumber() {
		return mVolumeSerialNumber;
	}

	public void setVolumeSerialNumber(String aVolumeSerialNumber) {
		mVolumeSerialNumber = aVolumeSerialNumber;
	}

	public String getFileSystem() {
		return mFileSystem;
	}

	public void setFileSystem(String aFileSystem) {
		mFileSystem = aFileSystem;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String aSize) {
		mSize = aSize;
	}

	public String getFreeSpace() {
		return mFreeSpace;
	}

	public void setFreeSpace(String aFreeSpace) {
		mFreeSpace = aFreeSpace;
	}

	public String getDriveType() {
		return mDriveType;
	}

	public void setDriveType(String aDriveType) {
		mDriveType = aDriveType;
	}

	public String getCompressed() {
		return mCompressed;
	}

	public void setCompressed(String aCompressed) {
		mCompressed = aCompressed;
	}
}
