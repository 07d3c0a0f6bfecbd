/*
 * Sixteen-column layout shared by the RAID adapter readers, which also implement the
 * adapter-number lookups of IStorageAdapterInfo; row index i holds the value for displayFields[i].
 */
package com.velvera.ssm.sysinfo.element.storageadapter.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;

import java.util.Arrays;

/**
 * Base of the RAID adapter readers; fields 6, 8 and 9 are also the storcli labels read.
 */
public abstract class AbstractStorageAdapterInfo extends AbstractElementInfo implements IStorageAdapterInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Adapter ID",
        "Product Name",
        "Serial No",
        "FW Package Build",
        "FW Version",
        "BIOS Version",
        "BBU",
        "BBU Status",
        "Vendor Id",
        "Device Id",
        "SubVendor Id",
        "SubDevice Id",
        "BIOS Boot Mode",
        "JBOD Mode",
        "Adapter Status",
        "Adapter Index"
    };

    /**
     * Returns a copy per call, so callers cannot reorder the static labels; index 0 is "Adapter
     * ID" and index 15 is "Adapter Index".
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
