/*
 * Mutable record of one PCI function's bus, device and function numbers and its vendor and device
 * id strings.
 */
package com.velvera.ssm.sysinfo.lspci;

/**
 * A PCI function as listed in /proc/bus/pci/devices: its address and its vendor and device ids
 * (4 lower case hex digits each).
 */
public class PCIDeviceInfo {
    /**
     * Bus, device and function are stored as signed bytes, so bus 0xd8 reads back as -40 from
     * getBus; mask with 0xff to get the numeric value.
     */
    private byte mBus;
    private byte mDev;
    private byte mFunc;
    private String mVendorId;
    private String mDeviceId;

    public byte getBus() {
        return mBus;
    }

    public void setBus(byte aBus) {
        mBus = aBus;
    }

    public byte getDev() {
        return mDev;
    }

    public void setDev(byte aDev) {
        mDev = aDev;
    }

    public byte getFunc() {
        return mFunc;
    }

    public void setFunc(byte aFunc) {
        mFunc = aFunc;
    }

    public String getVendorId() {
        return mVendorId;
    }

    public void setVendorId(String aVendorId) {
        mVendorId = aVendorId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String aDeviceId) {
        mDeviceId = aDeviceId;
    }

    @Override
    public String toString() {
        // Formatter prints negative bytes as unsigned, so bus -40 prints as "d8"; bus 0, dev 0x1f
        // and func 3 give "00:1f.3 " followed by vendor:device.
        return String.format("%02x:%02x.%x %s:%s", mBus, mDev, mFunc, mVendorId, mDeviceId);
    }
}
