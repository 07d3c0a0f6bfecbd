/*
 * Decodes where and how the system event log is reached, from fixed offsets of its structure; word
 * and dword fields come through the base class readers.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 15, system event log.
 */
public class Type15 extends AbstractSmBiosTable {

    public Type15(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public int getLogAreaLength() {
        return getWord(0x04);
    }

    public int getLogDataStartOffset() {
        return getWord(0x08);
    }

    public byte getAccessMethod() {
        // The raw byte is narrowed to a signed byte, so values above 0x7F come out negative.
        return (byte) getByte(0x0a);
    }

    /**
     * The access method address as "0x" and 8 hex digits.
     */
    public String getAccessMethodAddress() {
        // Zero-padded to 8 digits, so 0xF0000 prints as 0x000F0000.
        return String.format("0x%08X", getDword(0x10));
    }

    public int getLogHeaderFormat() {
        return getByte(0x14);
    }
}
