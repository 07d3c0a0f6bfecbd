/*
 * Base for typed SMBIOS structures that holds the raw formatted bytes and the string list and
 * gives little-endian readers, 1-based string lookup and name lookup for subclasses to build their
 * getters on.
 */
package com.velvera.ssm.sysinfo.smbios;

import java.util.List;

/**
 * A structure as read from the table: the formatted area (header included) and its strings.
 */
public abstract class AbstractSmBiosTable implements ISmBiosTable {
    protected final byte[] mData;
    protected final List<String> mStrings;

    protected AbstractSmBiosTable(byte[] aData, List<String> aStrings) {
        mData = aData;
        mStrings = aStrings;
    }

    @Override
    public int getType() {
        return getByte(0);
    }

    @Override
    public int getHandle() {
        // The handle is the little-endian word at offsets 2 and 3 of the header, after the type
        // byte at 0.
        return getWord(2);
    }

    /**
     * Unsigned byte at the offset, 0 past the end of the structure.
     */
    protected int getByte(int aOffset) {
        return (aOffset < mData.length) ? (mData[aOffset] & 0xff) : 0;
    }

    protected int getWord(int aOffset) {
        // Little-endian, so bytes 0x34 then 0x12 give 0x1234; a word that runs past the end reads
        // its missing byte as 0.
        return getByte(aOffset) | (getByte(aOffset + 1) << 8);
    }

    protected long getDword(int aOffset) {
        // The high word is widened to long before the shift, so a value of 0x8000 or more stays
        // positive, e.g. 0xffffffff rather than -1.
        return getWord(aOffset) | ((long) getWord(aOffset + 2) << 16);
    }

    /**
     * The string whose 1-based number is at the offset; "" for 0 or a missing string.
     */
    protected String getString(int aOffset) {
        int idx = getByte(aOffset);
        // With the strings ["A","B"], a byte of 2 gives "B" and a byte of 3 gives "".
        return (idx >= 1 && idx <= mStrings.size()) ? mStrings.get(idx - 1).trim() : "";
    }

    /**
     * The name smbios.properties gives to a value, e.g. "Type3.ChassisType.23".
     */
    protected static String lookup(String aKey, int aValue) {
        String key = aKey + "." + aValue;
        String text = SMBiosResource.getInstance().getString(key);
        // A result equal to the key is treated as no entry and gives "Unknown".
        return text.equals(key) ? "Unknown" : text;
    }
}
