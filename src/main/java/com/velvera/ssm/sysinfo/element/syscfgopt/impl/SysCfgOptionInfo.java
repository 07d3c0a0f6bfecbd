/*
 * Configuration option reader that stores its support object and always returns an empty row set.
 */
package com.velvera.ssm.sysinfo.element.syscfgopt.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

/**
 * The system configuration option records of the SMBIOS type 12 structures. The SMBIOS provider decodes no type 12
 * structure, so this gives no record and the platform reader takes them from dmidecode.
 */
public class SysCfgOptionInfo extends AbstractSysCfgOptionInfo {

    public SysCfgOptionInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    /**
     * Returns a fresh zero-length array on each call; no row is ever built.
     */
    public String[][] getRecords() {
        return new String[0][];
    }
}
