/*
 * Two-column time zone layout shared by the readers, plus getFirst, which wraps the first row in a
 * TimeZone.
 */
package com.velvera.ssm.sysinfo.element.timezone.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the time zone readers.
 */
public abstract class AbstractTimeZoneInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Standard Name",
        "Description"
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
        // Rereads through getRecords on every call; with no rows it returns null, so callers must
        // check the result before calling getDescription.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new TimeZone(records[0]);
    }
}
