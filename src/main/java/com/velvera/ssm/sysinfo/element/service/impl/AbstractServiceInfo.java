/*
 * Fixes the four-column layout shared by the service readers; a subclass fills each row in the
 * order of displayFields.
 */
package com.velvera.ssm.sysinfo.element.service.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the service readers.
 */
public abstract class AbstractServiceInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Path Name",
        "State"
    };

    /**
     * Hands out a copy, so a caller editing the array cannot change the shared static list.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
