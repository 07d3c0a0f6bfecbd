/*
 * Supplies the seven process columns, such as Process ID and User Name, that platform readers fill
 * in the listed order.
 */
package com.velvera.ssm.sysinfo.element.process.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the process readers.
 */
public abstract class AbstractProcessInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Executable Path",
        "Kernel Mode Time",
        "User Mode Time",
        "Priority",
        "Process ID",
        "User Name"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
