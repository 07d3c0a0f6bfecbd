/*
 * Shared base of the disk drive readers. It fixes the 19 record fields, from Name to Slot ID, and
 * gives callers a copy. Serial Number, Controller, Enclosure ID and Slot ID come last, matching
 * the DiskDrive fields of the same names.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the disk drive readers.
 */
public abstract class AbstractDiskDriveInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Interface Type",
        "Media Type",
        "Model",
        "Description",
        "Manufacturer",
        "Bytes Per Sector",
        "Partitions",
        "Sectors Per Track",
        "Size",
        "Total Cylinders",
        "Total Heads",
        "Total Sectors",
        "Total Tracks",
        "Tracks Per Cylinder",
        "Serial Number",
        "Controller",
        "Enclosure ID",
        "Slot ID"
    };

    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
