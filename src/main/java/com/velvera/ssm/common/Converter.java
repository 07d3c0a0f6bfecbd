/*
 * Static conversions between size texts, byte arrays, integers and character sets.
 */
package com.velvera.ssm.common;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Converter {

    /**
     * Matches a number with optional decimals, an optional unit letter and an optional B or iB
     * suffix, ignoring case; e.g. "1.5 gib" matches.
     */
    private static final Pattern SIZE = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*([KMGTP]?)(i?B)?", Pattern.CASE_INSENSITIVE);

    private Converter() {
    }

    /** Two upper-case hex digits of the byte. */
    public static String byteToHex(byte aByte) {
        return String.format("%02X", aByte & 0xFF);
    }

    /**
     * Reads a size such as "16384 MB", "16 GB", "20G" or "512 B" and returns it in bytes; a bare
     * number counts 1K blocks, as df prints. 0 if the text is no size.
     */
    public static long toBytes(String aSize) {
        if (aSize == null) {
            return 0;
        }
        Matcher m = SIZE.matcher(aSize.trim());
        if (!m.matches()) {
            return 0;
        }
        double value = Double.parseDouble(m.group(1));
        String unit = m.group(2).toUpperCase(Locale.ENGLISH);
        // The power of 1024 is the unit letter's place in KMGTP plus one. With no letter it is 0
        // when there is a B suffix and 1 without. E.g. "20G" is 20 * 1024^3, "512 B" is 512 and
        // "100" is 102400.
        int power = unit.isEmpty() ? (m.group(3) == null ? 1 : 0) : "KMGTP".indexOf(unit) + 1;
        // The cast drops any fraction of a byte.
        return (long) (value * Math.pow(1024, power));
    }

    /** 16-bit value from a little-endian byte pair. */
    public static short getShortValue(byte aLow, byte aHigh) {
        // E.g. low 0x34 and high 0x12 give 0x1234; results above 0x7FFF come out negative.
        return (short) (((aHigh & 0xFF) << 8) | (aLow & 0xFF));
    }

    /** Big-endian bytes to an int. */
    public static int byteArrayToInt(byte[] aBytes) {
        int value = 0;
        for (byte b : aBytes) {
            // Each byte shifts in from the right, so {0x01, 0x00} gives 256. With more than four
            // bytes, the leading ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static long intToUnsignedInt(int aValue) {
        // E.g. -1 gives 4294967295.
        return aValue & 0xFFFFFFFFL;
    }

    /** Text received as ISO-8859-1 wire bytes, read as the UTF-8 it holds. */
    public static String iso8859_1ToUTF8(String aText) {
        // ISO-8859-1 maps chars 0 to 255 to one byte each, so getBytes restores the received bytes
        // before they are decoded as UTF-8.
        return aText == null ? null : new String(aText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /** UTF-8 text turned into one char per UTF-8 byte, for ISO-8859-1 wire packets. */
    public static String utf8ToISO8859_1(String aText) {
        return aText == null ? null : new String(aText.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}
