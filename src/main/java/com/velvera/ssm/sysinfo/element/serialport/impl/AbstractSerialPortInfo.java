/*
 * Fixes the four-column layout shared by the serial port readers; a subclass fills each row in the
 * order of displayFields.
 */
package com.velvera.ssm.sysinfo.element.serialport.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the serial port readers.
 */
public abstract class AbstractSerialPortInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Max Baud Rate",
        "Status"
    };

    /**
     * Hands out a copy, so a caller editing the array cannot change the shared static list.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
