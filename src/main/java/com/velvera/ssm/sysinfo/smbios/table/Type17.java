/*
 * Reads a memory device's locator strings and decodes its size fields into a megabyte count.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 17, memory device.
 */
public class Type17 extends AbstractSmBiosTable {

    public Type17(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public String getDeviceLocator() {
        return getString(0x10);
    }

    public String getBankLocator() {
        return getString(0x11);
    }

    /**
     * The size as "<n>MB"; null when unknown (0xFFFF). Sizes of 32 GB and more come from the
     * extended size field.
     */
    public String getSize() {
        int size = getWord(0x0c);
        if (0xffff == size) {
            return null;
        }
        if (0x7fff == size) {
            // The extended size in MB, with bit 31 masked off; 0x00010000 gives 65536MB.
            return (getDword(0x1c) & 0x7fffffffL) + "MB";
        }
        // Bit 15 set means the count is in KB, so 0x8800 is 2048 KB and prints as 2MB; otherwise
        // the value is already in MB, and 0 prints as 0MB.
        return ((0 != (size & 0x8000)) ? (size & 0x7fff) / 1024 : size) + "MB";
    }
}
