/*
 * Supplies the baseboard record layout and turns the first record into a Baseboard. Subclasses
 * supply getRecords and may store their ISysInfoSupport in mSysInfoSupport.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.baseboard.IBaseboardInfo;

import java.util.Arrays;

/**
 * Base of the baseboard readers.
 */
public abstract class AbstractBaseboardInfo extends AbstractElementInfo implements IBaseboardInfo {
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Product Name",
        "Product",
        "Manufacturer",
        "Serial Number",
        "Asset Tag",
        "Version",
        "Location"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static layout that every baseboard
        // reader uses.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // Calls getRecords afresh on every call. An empty array, not null, means there is no
        // baseboard.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new Baseboard(records[0]);
    }
}
