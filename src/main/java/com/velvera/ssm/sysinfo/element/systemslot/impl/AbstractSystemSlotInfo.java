/*
 * Fourteen-column system slot layout shared by the readers, with a support field that subclass
 * constructors set and that starts as null.
 */
package com.velvera.ssm.sysinfo.element.systemslot.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the system slot readers.
 */
public abstract class AbstractSystemSlotInfo extends AbstractElementInfo {
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Tag",
        "Slot Designation",
        "Caption",
        "Max Data Width",
        "Model",
        "Number",
        "Part Number",
        "PME Signal",
        "Purpose Description",
        "Serial Number",
        "Shared",
        "Version",
        "Type",
        "Data Bus Width"
    };

    /**
     * Returns a fresh copy on each call; index 0 is Tag and index 13 is Data Bus Width, and
     * SystemSlotInfo fills its rows in this order.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
