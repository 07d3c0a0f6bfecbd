/*
 * Supplies the Name, Description and Status columns that platform parallel port readers fill, in
 * that order.
 */
package com.velvera.ssm.sysinfo.element.parallelport.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the parallel port readers.
 */
public abstract class AbstractParallelPortInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Status"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
