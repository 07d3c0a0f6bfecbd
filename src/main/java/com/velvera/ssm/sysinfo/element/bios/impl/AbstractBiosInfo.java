/*
 * Shared base of the BIOS readers. It fixes the 18 record fields and turns the first record that a
 * subclass's getRecords gives into a Bios value. Subclasses supply getRecords and set
 * mSysInfoSupport in their constructors.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.bios.IBiosInfo;

import java.util.Arrays;

/**
 * Base of the BIOS readers.
 */
public abstract class AbstractBiosInfo extends AbstractElementInfo implements IBiosInfo {
    /**
     * Starts null; BiosInfo fills it from its constructor argument.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Manufacturer",
        "Version",
        "BIOS Revision",
        "Release Date",
        "Current Language",
        "Primary BIOS",
        "SMBIOS Major Version",
        "SMBIOS Minor Version",
        "SMBIOS Present",
        "Serial Number",
        "ROM Size",
        "Backup Version",
        "Golden Version",
        "Staging Version",
        "UFFN",
        "MCU Capsule Version",
        "Staging MCU Capsule Version"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so a caller that edits the array cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // getRecords is called on every getFirst, and nothing is kept between calls.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new Bios(records[0]);
    }
}
