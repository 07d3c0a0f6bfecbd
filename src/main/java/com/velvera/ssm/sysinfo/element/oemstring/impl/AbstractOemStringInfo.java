/*
 * Defines the two-column OEM string record and holds the support object that subclasses read
 * SMBIOS data through.
 */
package com.velvera.ssm.sysinfo.element.oemstring.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the OEM string readers.
 */
public abstract class AbstractOemStringInfo extends AbstractElementInfo {
    /**
     * Set by the subclass constructor; when it stays null, OemStringInfo gives no record.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "String 1",
        "String 2"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
