/*
 * Reads the base address of an IPMI interface from its structure.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 38, IPMI device information.
 */
public class Type38 extends AbstractSmBiosTable {

    public Type38(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    /**
     * The base address as "0x" and 16 hex digits, the I/O space flag (bit 0) cleared.
     */
    public String getBaseAddressString() {
        // Two dwords, the low one at 0x08 and the high one at 0x0C, form the 64-bit address.
        long address = getDword(0x08) | (getDword(0x0c) << 32);
        // E.g. 0xCA3 prints as 0x0000000000000CA2.
        return String.format("0x%016X", address & ~1L);
    }
}
