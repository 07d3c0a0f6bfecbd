/*
 * Shared base of the floppy drive readers. It fixes the three record fields Name, Description and
 * Manufacturer and hands callers a copy.
 */
package com.velvera.ssm.sysinfo.element.floppydrive.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the floppy drive readers.
 */
public abstract class AbstractFloppyDriveInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Manufacturer"
    };

    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
