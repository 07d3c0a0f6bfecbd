/*
 * Immutable holder for the sku names string that MBSkuProvider returns for one PCI id.
 */
package com.velvera.ssm.tmhealth;

/**
 * Platform sku names of one PCI id.
 */
public class MBSkuInfo {
    private final String mSkuNames;

    public MBSkuInfo(String aSkuNames) {
        mSkuNames = aSkuNames;
    }

    public String getSkuNames() {
        return mSkuNames;
    }
}
