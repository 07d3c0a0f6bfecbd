/*
 * Keeps the support object it is given and always reports no port connector rows.
 */
package com.velvera.ssm.sysinfo.element.portconnector.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

/**
 * The port connector records of the SMBIOS type 8 structures. The SMBIOS provider decodes no type 8
 * structure, so this gives no record and the platform reader takes them from dmidecode.
 */
public class PortConnectorInfo extends AbstractPortConnectorInfo {

    public PortConnectorInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        // A zero-length outer array: callers that loop over rows do nothing, and code that takes
        // row 0 must check the length first.
        return new String[0][];
    }
}
