/*
 * Names the memory device values, using the dmidecode type 17 labels as display names. Most labels
 * are also column names of AbstractPhysicalMemoryInfo. SIZE and TAG have no column of the same
 * name; the record holds the size under "Capacity".
 */
package com.velvera.ssm.sysinfo.element.physicalmemory;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Memory device keys; the display name is the dmidecode (type 17) label.
 */
public enum PhysicalMemoryEnum implements IAttribute {
    BANK_LOCATOR("Bank Locator"),
    LOCATOR("Locator"),
    MANUFACTURER("Manufacturer"),
    PART_NO("Part Number"),
    SIZE("Size"),
    DATA_WIDTH("Data Width"),
    TOTAL_WIDTH("Total Width"),
    SERIAL_NO("Serial Number"),
    TAG("Asset Tag"),
    SPEED("Speed");

    private final String mDisplayName;

    PhysicalMemoryEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
