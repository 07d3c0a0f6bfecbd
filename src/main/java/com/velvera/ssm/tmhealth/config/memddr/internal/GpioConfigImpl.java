/*
 * Holds a GPIO setting as a high byte and a low byte, filled from one "GPIO:" config line by
 * setAttribute and written back in that form by toString. setAttribute splits the line at ':' and
 * then the value at ',', parsing each part as a signed decimal byte, and toString prints the bytes
 * in decimal so its output parses back to the same pair.
 */
package com.velvera.ssm.tmhealth.config.memddr.internal;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tmhealth.config.memddr.IGpioConfig;

/**
 * The MemoryDDR3 Temperature GPIO configuration.
 *
 */
public class GpioConfigImpl implements IGpioConfig {

    /**
     * High GPIO Hex value.
     */
    private byte mHighGpio = 0;
    /**
     * Low GPIO Hex value.
     */
    private byte mLowGpio = 0;

    @Override
    /*
     * (non-Javadoc)
     * @see
     * com.velvera.ssm.tmhealth.config.memddr.IGpioConfig#setAttribute(java
     * .lang.String)
     */
    public void setAttribute(final String aLine) {
        String keyword = StringUtil.getFirst(aLine,
                                             ":");
        String value = StringUtil.getSecond(aLine,
                                            ":");

        // A line with no value after ':' leaves both bytes as they were.
        if (null == value) {
            return;
        }

        // Keywords other than GPIO, compared ignoring case, are skipped without error.
        if (keyword.equalsIgnoreCase("GPIO")) {
            final String str = value;

            keyword = StringUtil.getFirst(str,
                                          ",");
            value = StringUtil.getSecond(str,
                                         ",");

            if ((keyword != null) && (value != null)) {
                // With two parts, e.g. "GPIO:3,7", the first is the high byte and the second the
                // low byte; Byte.parseByte throws NumberFormatException for text outside
                // -128..127.
                setHighGpio(Byte.parseByte(keyword));
                setLowGpio(Byte.parseByte(value));
            } else if ((keyword != null) && (value == null)) {
                // A single part, e.g. "GPIO:5", sets only the low byte and leaves the high byte
                // unchanged.
                setLowGpio(Byte.parseByte(keyword));
            }
        }
    }

    @Override
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // When both bytes are zero the result is an empty string, so an unset GPIO writes nothing.
        if ((mHighGpio != 0) || (mLowGpio != 0)) {
            if ((mHighGpio == 0) && (mLowGpio != 0)) {
                sb.append("GPIO:");
                sb.append(Integer.toString(mLowGpio));
            } else if ((mHighGpio != 0) && (mLowGpio == 0)) {
                sb.append("GPIO:");
                sb.append(Integer.toString(mHighGpio));
                // The trailing ",0" keeps the two-part form; without it, "GPIO:3" would read back
                // as a low byte of 3.
                sb.append(",0");
            } else if ((mHighGpio != 0) && (mLowGpio != 0)) {
                sb.append("GPIO:");
                sb.append(Integer.toString(mHighGpio));
                sb.append(",");
                sb.append(Integer.toString(mLowGpio));
            }
        }

        return sb.toString();
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IGpioConfig#getHighGpio()
     */
    public byte getHighGpio() {
        return mHighGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IGpioConfig#getLowGpio()
     */
    public byte getLowGpio() {
        return mLowGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IGpioConfig#setHighGpio(byte)
     */
    public void setHighGpio(final byte aHighGpio) {
        mHighGpio = aHighGpio;
    }

    @Override
    /*
     * (non-Javadoc)
     * @see com.velvera.ssm.tmhealth.config.memddr.IGpioConfig#setLowGpio(byte)
     */
    public void setLowGpio(final byte aLowGpio) {
        mLowGpio = aLowGpio;
    }
}
