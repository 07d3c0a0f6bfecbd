/*
 * Mutable query holder with two independent modes, so a request can match by id pair, by token, by
 * both or by neither.
 */
package com.velvera.ssm.sysinfo.lspci;

/**
 * What PCIDeviceProvider.findAll looks for: a vendor and device id pair, or a word in the class,
 * vendor or device name.
 */
public class QueryRequest {
    private String mVendorId;
    private String mDeviceId;
    private String mSpecToken;

    /**
     * True only when both ids are set; a vendor id alone gives false.
     */
    public boolean isFetchById() {
        return null != mVendorId && null != mDeviceId;
    }

    /**
     * Checked on its own, so setting the ids as well leaves this true too; this class does not
     * choose between the modes.
     */
    public boolean isFetchByToken() {
        return null != mSpecToken;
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

    public String getSpecToken() {
        return mSpecToken;
    }

    public void setSpecToken(String aSpecToken) {
        mSpecToken = aSpecToken;
    }
}
