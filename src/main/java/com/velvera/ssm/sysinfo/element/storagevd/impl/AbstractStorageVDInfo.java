/*
 * Twenty-five-column layout shared by the RAID virtual drive readers: the ids that place a drive
 * (adapter, disk group, VD and target), its name, then its RAID, cache, access and power settings,
 * ending with State at index 24.
 */
package com.velvera.ssm.sysinfo.element.storagevd.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo;

import java.util.Arrays;

/**
 * Base of the RAID virtual drive readers; fields 5 to 24 are also the MegaCli labels read.
 */
public abstract class AbstractStorageVDInfo extends AbstractElementInfo implements IStorageVDInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Adapter ID",
        "DiskGroup ID",
        "VD ID",
        "Target ID",
        "VD Name",
        "RAID Level",
        "Size",
        "Mirror Data",
        "Strip Size",
        "Number Of Drives",
        "Span Depth",
        "Default Cache Policy",
        "Current Cache Policy",
        "Default Access Policy",
        "Current Access Policy",
        "Disk Cache Policy",
        "Encryption Type",
        "Default Power Savings Policy",
        "Current Power Savings Policy",
        "Can spin up in 1 minute",
        "LD has drives that support T10 power conditions",
        "LD's IO profile supports MAX power savings with cached writes",
        "Bad Blocks Exist",
        "Is VD Cached",
        "State"
    };

    /**
     * Returns a copy, so callers editing the result cannot disturb the shared static order that
     * every row of values follows.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
