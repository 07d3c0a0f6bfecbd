/*
 * Supplies the six columns that platform pointing device readers fill, in the listed order.
 */
package com.velvera.ssm.sysinfo.element.pointingdevice.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the pointing device readers.
 */
public abstract class AbstractPointingDeviceInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Device Interface",
        "Manufacturer",
        "Number Of Buttons",
        "Status"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
