/*
 * Processor reader that always yields an empty record list; the support object is only kept in the
 * inherited field.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

/**
 * The processor records of the SMBIOS type 4 structures. The SMBIOS provider decodes no type 4
 * structure, so this gives no record and the platform reader takes them from dmidecode.
 */
public class ProcessorInfo extends AbstractProcessor {

    public ProcessorInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    /**
     * Returns a new zero-length array on every call, so callers looping over rows do nothing.
     */
    public String[][] getRecords() {
        return new String[0][];
    }
}
