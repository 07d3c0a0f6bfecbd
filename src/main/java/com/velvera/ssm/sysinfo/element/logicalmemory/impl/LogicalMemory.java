/*
 * Holds five memory figures as plain strings for one system. Every field starts as "", so a getter
 * returns "" rather than null until a setter stores a value. AbstractLogicalMemoryInfo.getFirst
 * fills all five from the first record.
 */
package com.velvera.ssm.sysinfo.element.logicalmemory.impl;

import com.velvera.ssm.sysinfo.core.IElement;

/**
 * Memory usage of the running system, in KB.
 */
public class LogicalMemory implements IElement {
    /**
     * Values are kept as text with no parsing, so their format is exactly what the record held.
     */
    private String mTotalPhysicalMemory = "";
    private String mAvailablePhysicalMemory = "";
    private String mTotalVirtualMemory = "";
    private String mAvailableVirtualMemory = "";
    private String mTotalPageFileSpace = "";

    public String getTotalPhysicalMemory() {
        return mTotalPhysicalMemory;
    }

    /**
     * Stores the argument as given; passing null makes the getter return null instead of the ""
     * default.
     */
    public void setTotalPhysicalMemory(String aTotalPhysicalMemory) {
        mTotalPhysicalMemory = aTotalPhysicalMemory;
    }

    public String getAvailablePhysicalMemory() {
        return mAvailablePhysicalMemory;
    }

    public void setAvailablePhysicalMemory(String aAvailablePhysicalMemory) {
        mAvailablePhysicalMemory = aAvailablePhysicalMemory;
    }

    public String getTotalVirtualMemory() {
        return mTotalVirtualMemory;
    }

    public void setTotalVirtualMemory(String aTotalVirtualMemory) {
        mTotalVirtualMemory = aTotalVirtualMemory;
    }

    public String getAvailableVirtualMemory() {
        return mAvailableVirtualMemory;
    }

    public void setAvailableVirtualMemory(String aAvailableVirtualMemory) {
        mAvailableVirtualMemory = aAvailableVirtualMemory;
    }

    public String getTotalPageFileSpace() {
        return mTotalPageFileSpace;
    }

    public void setTotalPageFileSpace(String aTotalPageFileSpace) {
        mTotalPageFileSpace = aTotalPageFileSpace;
    }
}
