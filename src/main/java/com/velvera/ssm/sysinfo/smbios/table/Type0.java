/*
 * Wraps a BIOS information structure; its one reader decodes the ROM size byte.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 0, BIOS information.
 */
public class Type0 extends AbstractSmBiosTable {

    public Type0(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    /**
     * ROM size in KB: (byte 9 + 1) * 64K.
     */
    public int getBiosRomSize() {
        // E.g. byte 0x0F gives (15 + 1) * 64 = 1024 KB.
        return (getByte(0x09) + 1) * 64;
    }
}
