/*
 * Mutable holder for one disk's identity and geometry, all kept as strings. Every field except the
 * name starts as "", so an unset value reads as empty rather than null. BiosSataInfo builds one
 * with only the serial, enclosure and slot set.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

/**
 * Geometry and identity of one disk.
 */
public class DiskDrive {
    /**
     * The only field without a default: it stays null after the no-argument constructor until
     * setName runs.
     */
    private String mName;
    /**
     * Capacity and the geometry values below are stored as text; nothing here parses them or
     * checks them against each other.
     */
    private String mCapacity = "";
    private String mBytesPerSector = "";
    private String mCylinders = "";
    private String mHeads = "";
    private String mSectors = "";
    private String mSectorsPerTrack = "";
    private String mTracks = "";
    private String mTracksPerCylinder = "";
    private String mModel = "";
    private String mManufacturer = "";
    /**
     * BiosSataInfo sets this to the trimmed serial it uses as its map key.
     */
    private String mSerialNumber = "";
    private String mController = "";
    /**
     * BiosSataInfo sets the enclosure and slot as decimal strings of unsigned bytes, from "0" to
     * "255".
     */
    private String mEnclosureId = "";
    private String mSlotId = "";

    /**
     * Used where no device name is known, as in BiosSataInfo.
     */
    public DiskDrive() {
    }

    /**
     * @param aName device name, e.g. /dev/sda
     */
    public DiskDrive(String aName) {
        mName = aName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getCapacity() {
        return mCapacity;
    }

    public void setCapacity(String aCapacity) {
        mCapacity = aCapacity;
    }

    public String getBytesPerSector() {
        return mBytesPerSector;
    }

    public void setBytesPerSector(String aBytesPerSector) {
        mBytesPerSector = aBytesPerSector;
    }

    public String getCylinders() {
        return mCylinders;
    }

    public void setCylinders(String aCylinders) {
        mCylinders = aCylinders;
    }

    public String getHeads() {
        return mHeads;
    }

    public void setHeads(String aHeads) {
        mHeads = aHeads;
    }

    public String getSectors() {
        return mSectors;
    }

    public void setSectors(String aSectors) {
        mSectors = aSectors;
    }

    public String getSectorsPerTrack() {
        return mSectorsPerTrack;
    }

    public void setSectorsPerTrack(String aSectorsPerTrack) {
        mSectorsPerTrack = aSectorsPerTrack;
    }

    public String getTracks() {
        return mTracks;
    }

    public void setTracks(String aTracks) {
        mTracks = aTracks;
    }

    public String getTracksPerCylinder() {
        return mTracksPerCylinder;
    }

    public void setTracksPerCylinder(String aTracksPerCylinder) {
        mTracksPerCylinder = aTracksPerCylinder;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String aModel) {
        mModel = aModel;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String aManufacturer) {
        mManufacturer = aManufacturer;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Any string, null included, replaces the "" default; none of the setters check their input.
     */
    public void setSerialNumber(String aSerialNumber) {
        mSerialNumber = aSerialNumber;
    }

    public String getController() {
        return mController;
    }

    public void setController(String aController) {
        mController = aController;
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
