/*
 * Defines the eighteen-column processor record and answers summary questions from it.
 * getTotalCount and getFirst both re-read the rows from the subclass's getRecords. getSystemType
 * depends only on the running JVM, not on the records.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.processor.IProcessorInfo;

import java.util.Arrays;

/**
 * Base of the processor readers.
 */
public abstract class AbstractProcessor extends AbstractElementInfo implements IProcessorInfo {
    /**
     * Set by the subclass constructor and used to reach system data.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name", "Description", "Socket Designation", "Version", "Voltage Caps", "Processor ID", "Manufacturer",
        "Current Speed", "Max Speed", "L1 Cache Size", "L1 Cache Speed", "L2 Cache Size", "L3 Cache Size",
        "Core Count", "Core Enabled", "Thread Count", "Processor Status", "Processor Index"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    @Override
    public int getTotalCount() {
        // Counts rows, not cores or threads, and reads them afresh on each call.
        return getRecords().length;
    }

    @Override
    public String getSystemType() {
        // Any architecture string containing "64", such as "amd64" or "aarch64", gives "x64-based
        // PC"; a missing property falls back to "" and gives "X86-based PC".
        return System.getProperty("os.arch", "").contains("64") ? "x64-based PC" : "X86-based PC";
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        String[][] records = getRecords();
        // Only the first row is wrapped; with no rows the result is null.
        return (0 == records.length) ? null : new Processor(records[0]);
    }
}
