/*
 * Defines the twenty-column operating system record and wraps its first row in an OperatingSystem
 * object. The rows come from the platform subclass's getRecords. OperatingSystem reads "Caption"
 * and four memory columns by these exact labels, so a renamed column must be renamed there too.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the operating system readers.
 */
public abstract class AbstractOperatingSystemInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Caption",
        "Description",
        "Version",
        "Build Type",
        "CSD Version",
        "Manufacturer",
        "Serial Number",
        "Registered User",
        "Organization",
        "Windows Directory",
        "System Directory",
        "Free Physical Memory",
        "Free Space In Paging Files",
        "Free Virtual Memory",
        "Max Process Memory Size",
        "Number Of Processes",
        "Number Of Users",
        "Size Stored In Paging Files",
        "Total Virtual Memory Size",
        "Total Visible Memory Size"
    };

    /**
     * The column order matches OperatingSystemEnum's declaration order.
     */
    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // Reads the records afresh on every call.
        String[][] records = getRecords();
        // Only the first row is used; an empty result gives null, not an empty object.
        return (0 == records.length) ? null : new OperatingSystem(records[0]);
    }

    /**
     * Runs the commands whose output the record needs.
     */
    protected void parseCompoundQuery() {
    }
}
