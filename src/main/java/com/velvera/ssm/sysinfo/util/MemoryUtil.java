/*
 * Formats and parses memory addresses for the physical memory readers.
 */
package com.velvera.ssm.sysinfo.util;

/**
 * Helpers of the physical memory readers.
 */
public class MemoryUtil {

    private MemoryUtil() {
    }

    /**
     * "0x" and at least 8 upper case hex digits: 0xF0000 gives "0x000F0000".
     */
    public static String displayAddress(long aAddress) {
        return String.format("0x%08X", aAddress);
    }

    /**
     * Joins the hex byte strings, most significant first: {"00", "01", "00", "00"} gives 65536.
     */
    public static long hexStringToLong(String[] aHexBytes) {
        StringBuilder sb = new StringBuilder();
        for (String hex : aHexBytes) {
            sb.append(hex.trim());
        }
        // Parsed as one signed long, so an empty array, a non-hex piece or a value above
        // 0x7FFFFFFFFFFFFFFF (eight "FF" bytes) throws NumberFormatException.
        return Long.parseLong(sb.toString(), 16);
    }
}
