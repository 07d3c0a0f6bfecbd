/*
 * Pairs each logical memory value with the WMI property a reader queries and the label shown for
 * it. AbstractLogicalMemoryInfo uses the labels as column names and the constants as keys when it
 * reads a record. Its columns follow the declaration order here, from TOTAL_VISIBLE to FREE_PM.
 */
package com.velvera.ssm.sysinfo.element.logicalmemory;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Logical memory keys: WMI property name and display name.
 */
public enum LogicalMemoryEnum implements IAttribute {
    TOTAL_VISIBLE("TotalVisibleMemorySize", "Total Physical Memory"),
    TOTAL_VM_SIZE("TotalVirtualMemorySize", "Total Virtual Memory"),
    FREE_VM("FreeVirtualMemory", "Available Virtual Memory"),
    SIZE_IN_PAGE("SizeStoredInPagingFiles", "Total Page File Space"),
    FREE_PM("FreePhysicalMemory", "Available Physical Memory");

    private final String mName;
    private final String mDisplayName;

    LogicalMemoryEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
