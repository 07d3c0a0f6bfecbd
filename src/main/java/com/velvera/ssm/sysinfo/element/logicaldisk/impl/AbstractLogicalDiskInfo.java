/*
 * Supplies the nine column names of a logical disk record, so each platform reader fills a String
 * array whose positions line up with these labels.
 */
package com.velvera.ssm.sysinfo.element.logicaldisk.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the logical disk readers.
 */
public abstract class AbstractLogicalDiskInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Volume Name",
        "Volume Serial Number",
        "File System",
        "Size",
        "Free Space",
        "Drive Type",
        "Compressed"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a fresh copy each call, so changes to the returned array never reach the shared
        // static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
