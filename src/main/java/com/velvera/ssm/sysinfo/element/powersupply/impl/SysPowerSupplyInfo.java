/*
 * Keeps the support object it is given and always reports no power supply rows.
 */
package com.velvera.ssm.sysinfo.element.powersupply.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

/**
 * The system power supply records of the SMBIOS type 39 structures. The SMBIOS provider decodes no type 39
 * structure, so this gives no record and the platform reader takes them from dmidecode.
 */
public class SysPowerSupplyInfo extends AbstractSysPowerSupplyInfo {

    public SysPowerSupplyInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        // A zero-length outer array, so callers get no rows and must check the length before
        // taking row 0.
        return new String[0][];
    }
}
