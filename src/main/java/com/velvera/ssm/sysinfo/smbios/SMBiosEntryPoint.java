package com.velvera.ssm.sysinfo.smbios;

/**
 * The SMBIOS 2.x entry point structure ("_SM_" anchor, 31 bytes).
 */
public class SMBiosEntryPoint {
    protected byte[] mData = new byte[0];

    protected SMBiosEntryPoint() {
    }

    public SMBiosEntryPoint(byte[] aData) {
        mData = aData;
    }

    protected int getByte(int aOffset) {
        return (aOffset < mData.length) ? (mData[aOffset] & 0xff) : 0;
    }

    protected long getLE(int aOffset, int aSize) {
        long value = 0;
        for (int i = aSize - 1; i >= 0; i--) {
            value = (value << 8) | getByte(aOffset + i);
        }
        return value;
    }

    public long getStructureTableAddress() {
        return getLE(0x18, 4);
    }

    /**
     * The structure table length, an unsigned 16-bit word.
     */
    public int getStructureTableLength() {
        return (int) getLE(0x16, 2);
    }
}
