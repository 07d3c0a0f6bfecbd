package com.velvera.ssm.sysinfo.smbios;

/**
 * The SMBIOS 3.x entry point structure ("_SM3_" anchor, 24 bytes): 64-bit table address and a
 * 32-bit maximum table size.
 */
public class SMBios3EntryPoint extends SMBiosEntryPoint {

    public SMBios3EntryPoint(byte[] aData) {
        super(aData);
    }

    @Override
    public long getStructureTableAddress() {
        return getLE(0x10, 8);
    }

    /**
     * The maximum table size, capped to what an int holds as the callers take it.
     */
    @Override
    public int getStructureTableLength() {
        return (int) Math.min(getLE(0x0c, 4), Integer.MAX_VALUE);
    }
}
