/*
 * Mutable holder of four strings: name, model, serial number and capacity of one listed disk.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

/**
 * A disk the SMART tool lists.
 */
public class Device {
    /**
     * No defaults here, unlike DiskDrive, so every field stays null until its setter runs.
     */
    private String mName;
    private String mModel;
    private String mSerialNumber;
    private String mCapacity;

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String aModel) {
        mModel = aModel;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String aSerialNumber) {
        mSerialNumber = aSerialNumber;
    }

    public String getCapacity() {
        return mCapacity;
    }

    public void setCapacity(String aCapacity) {
        mCapacity = aCapacity;
    }
}
