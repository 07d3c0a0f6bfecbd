/*
 * Six-column user account layout shared by the readers, running from Name to Domain.
 */
package com.velvera.ssm.sysinfo.element.useraccount.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the user account readers.
 */
public abstract class AbstractUserAccountInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Caption",
        "Description",
        "Full Name",
        "Disabled",
        "Domain"
    };

    /**
     * Returns a copy, so callers cannot change the shared static labels or their order.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
