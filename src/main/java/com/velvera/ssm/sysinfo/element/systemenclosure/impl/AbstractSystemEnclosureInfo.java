/*
 * Eleven-column chassis layout shared by the readers, plus getFirst, which turns the first row
 * into a SystemEnclosure so callers can read its boot-up state and asset tag by name.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the chassis readers.
 */
public abstract class AbstractSystemEnclosureInfo extends AbstractElementInfo {
    /**
     * Set by each subclass constructor and null until then; SystemEnclosureInfo treats null as no
     * data.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Caption",
        "Version",
        "Manufacturer",
        "Lock",
        "Model",
        "Part Number",
        "Serial Number",
        "Asset Tag",
        "Boot-up State",
        "Type",
        "OEM Information"
    };

    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // Calls getRecords afresh each time, so every call rereads the source; rows after the
        // first are ignored.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new SystemEnclosure(records[0]);
    }
}
