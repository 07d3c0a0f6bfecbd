/*
 * Twenty-eight-column layout shared by the RAID physical drive readers: each row starts with the
 * adapter and disk group ids, then gives one value per drive property in displayFields order, and
 * ends with Model Number, Serial Number and Firmware Revision.
 */
package com.velvera.ssm.sysinfo.element.storagepd.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.storagepd.IStoragePDInfo;

import java.util.Arrays;

/**
 * Base of the RAID physical drive readers; fields 2 to 27 are also the MegaCli labels read.
 */
public abstract class AbstractStoragePDInfo extends AbstractElementInfo implements IStoragePDInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Adapter ID",
        "DiskGroup ID",
        "Slot Number",
        "Firmware state",
        "Media Error Count",
        "Other Error Count",
        "Predictive Failure Count",
        "Last Predictive Failure Event Seq Number",
        "Raw Size",
        "Device Firmware Level",
        "Inquiry Data",
        "Device Speed",
        "Link Speed",
        "Media Type",
        "Write Cache",
        "NCQ",
        "Port Linkspeed",
        "Port Status",
        "SAS Address",
        "Connected Port Number",
        "Enclosure Device ID",
        "Rebuild Progress",
        "Span ID",
        "Foreign State",
        "Device Id",
        "Model Number",
        "Serial Number",
        "Firmware Revision"
    };

    /**
     * Returns a copy, so a caller changing the result leaves the shared layout and its order
     * untouched; the array has 28 entries, at indexes 0 to 27.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
