/*
 * Shared base of the CD-ROM drive readers. It fixes the eight record fields, from Name to
 * Description, and hands each caller a copy so the shared static list cannot be changed.
 */
package com.velvera.ssm.sysinfo.element.cdrom.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the CD-ROM drive readers.
 */
public abstract class AbstractCdromDriveInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Model",
        "Manufacturer",
        "Drive",
        "Media Type",
        "Size",
        "Status",
        "Description"
    };

    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
