/*
 * Supplies the seven printer columns, from Name to Status, that platform readers fill in the
 * listed order.
 */
package com.velvera.ssm.sysinfo.element.printer.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the printer readers.
 */
public abstract class AbstractPrinterInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Share Name",
        "Description",
        "Location",
        "Driver Name",
        "Port Name",
        "Status"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
