/*
 * Fixes the three-column layout shared by the share readers; a subclass fills each row in the
 * order of displayFields.
 */
package com.velvera.ssm.sysinfo.element.share.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the share readers.
 */
public abstract class AbstractShareInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Path"
    };

    /**
     * Hands out a copy, so callers cannot change the shared static list.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
