/*
 * Static formatting helpers that render bytes as upper-case hex in three layouts: bare digits,
 * digits joined by a separator, and 0x-prefixed values joined by spaces. Several of the methods
 * are aliases that delegate to the same code.
 */
package com.velvera.ssm.common;

public final class ByteUtil {

    private ByteUtil() {
    }

    /** Two upper-case hex digits, e.g. "0A". */
    public static String toHexString(byte aByte) {
        // Masking with 0xFF treats the byte as unsigned, so (byte) -1 prints "FF" and not a
        // sign-extended value.
        return String.format("%02X", aByte & 0xFF);
    }

    /** The bytes as upper-case hex digits with nothing between them, e.g. "00001234". */
    public static String toHexString(byte[] aBytes) {
        // Same result as getHexStrWithNo0x, e.g. {0x0A, 0xFF} gives "0AFF".
        return getHexStrWithNo0x(aBytes);
    }

    /** "0x" and two upper-case hex digits, e.g. "0x0A". */
    public static String getHexStr(byte aByte) {
        return "0x" + toHexString(aByte);
    }

    /** Every byte as "0x.." separated by spaces. */
    public static String getHexStr(byte[] aBytes) {
        return getHexString(aBytes);
    }

    public static String getHexStrWithNo0x(byte aByte) {
        return toHexString(aByte);
    }

    /** All bytes as hex digits with nothing between them. */
    public static String getHexStrWithNo0x(byte[] aBytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : aBytes) {
            sb.append(toHexString(b));
        }
        return sb.toString();
    }

    /** All bytes as hex digits, separated by aSeparator. */
    public static String getHexStrWithNo0x(char aSeparator, byte[] aBytes) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between bytes, so {0x0A, 0xFF} with '-' gives "0A-FF"; an empty
        // array gives an empty string.
        for (int i = 0; i < aBytes.length; i++) {
            if (i > 0) {
                sb.append(aSeparator);
            }
            sb.append(toHexString(aBytes[i]));
        }
        return sb.toString();
    }

    /** All bytes as "0x.." separated by spaces. */
    public static String getHexString(byte[] aBytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aBytes.length; i++) {
            // E.g. {0x0A, 0xFF} gives "0x0A 0xFF".
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(getHexStr(aBytes[i]));
        }
        return sb.toString();
    }
}
