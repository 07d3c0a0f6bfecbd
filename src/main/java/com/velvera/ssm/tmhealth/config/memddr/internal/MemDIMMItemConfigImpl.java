/*
 * Describes one DIMM slot for the memory temperature check: an index, a mux address, a slave
 * address and a description text. setAttribute fills all four from one colon-separated line whose
 * first three fields are hexadecimal. toString joins the fields back with ':' in the same order.
 */
package com.velvera.ssm.tmhealth.config.memddr.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig;

/**
 * The MemoryDDR3 Temperture DIMMs.
 *
 */
public class MemDIMMItemConfigImpl implements IMemDIMMItemConfig {

    /**
     * Index of the DIMM module.
     */
    private byte mIndex;
    /**
     * Mux Address of the DIMM slot.
     */
    private byte mMux;
    /**
     * Slave Address of the DIMM slot.
     */
    private byte mSlave;
    /**
     * The description string of the DIMM
     */
    private String mDescription;

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#setAttribute
     * (java.lang.String)
     */
    public void setAttribute(final String aLine) {
        // ex) 01:07:3A:DIMM1B
        final String[] sa = StringUtil.splitWithoutEmptyString(aLine,
                                                               ":");

        // Exactly four fields are required; a missing field or a description that itself contains
        // ':' changes the count, and the exception message carries that count and the raw line.
        if (sa.length != 4) {
            throw new RuntimeException("Invalid format for the temperature of DDR3 memory DIMM. (" + sa.length + ")\n"
                                       + aLine);
        }

        // parsing string
        setIndex(Byte.parseByte(sa[0],
                                16));
        // Fields are assigned one after another, so if this or a later parse throws, the fields
        // set before it already hold their new values.
        setMux(Byte.parseByte(sa[1],
                              16));
        // Byte.parseByte with radix 16 is signed, so each hex field must lie within 00..7F or a
        // minus-prefixed value down to -80; "01:07:3A:DIMM1B" gives index 1, mux 7, slave 58 and
        // description "DIMM1B", while a field of "80" throws NumberFormatException.
        setSlave(Byte.parseByte(sa[2],
                                16));
        // The description is stored as split, with no further checks.
        setDescription(sa[3]);
    }

    @Override
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Each byte is formatted by StringUtil.getTwoLetterByteValue, and the fields appear in the
        // same order that setAttribute reads them.
        sb.append(StringUtil.getTwoLetterByteValue(mIndex));
        sb.append(":");
        sb.append(StringUtil.getTwoLetterByteValue(mMux));
        sb.append(":");
        sb.append(StringUtil.getTwoLetterByteValue(mSlave));
        sb.append(":");
        sb.append(mDescription);

        return sb.toString();
    }

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#getDescription
     * ()
     */
    public String getDescription() {
        return mDescription;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#getIndex()
     */
    public byte getIndex() {
        return mIndex;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#getMux()
     */
    public byte getMux() {
        return mMux;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#getSlave()
     */
    public byte getSlave() {
        return mSlave;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#setDescription
     * (java.lang.String)
     */
    public void setDescription(final String aDescription) {
        mDescription = aDescription;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#setIndex(
     * byte)
     */
    public void setIndex(final byte aIndex) {
        mIndex = aIndex;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#setMux(byte)
     */
    public void setMux(final byte aMux) {
        mMux = aMux;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig#setSlave(byte)
     */
    public void setSlave(final byte aSlave) {
        mSlave = aSlave;
    }
}
