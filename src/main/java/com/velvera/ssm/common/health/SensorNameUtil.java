/*
 * Reads power supply and battery backup indexes from sensor names, decides whether a device name
 * is real, checks module string characters and unescapes text. Both index methods go through
 * getIndex, which trims the name and reads the digits that follow the prefix.
 */
package com.velvera.ssm.common.health;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rules on sensor and device names: power supply ("PS1 Status") and battery backup ("BBP1 ...")
 * indexes, and the characters allowed in module strings.
 */
public final class SensorNameUtil {

    /**
     * Anchored at the start and case-sensitive: "PS2 Status" matches, while "ps2" and "Main PS2"
     * do not. The digits need not end the name, so "PS12V" gives 12.
     */
    private static final Pattern PS_PATTERN = Pattern.compile("^PS([0-9]+)");
    private static final Pattern BBP_PATTERN = Pattern.compile("^BBP([0-9]+)");
    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private SensorNameUtil() {
    }

    /**
     * Index of a power supply sensor, e.g. 2 for "PS2 Status"; -1 for other names.
     */
    public static int getPSIndex(String aName) {
        return getIndex(PS_PATTERN, aName);
    }

    /**
     * Index of a battery backup sensor, e.g. 1 for "BBP1 Status"; -1 for other names.
     */
    public static int getBBPIndex(String aName) {
        return getIndex(BBP_PATTERN, aName);
    }

    public static boolean isPluginPSSensor(String aName) {
        // Any name that starts with PS and a digit counts as a plug-in power supply sensor.
        return getPSIndex(aName) != -1;
    }

    /**
     * A device name is available unless it is blank or a firmware placeholder.
     */
    public static boolean isDeviceAvailable(String aName) {
        if (aName == null || aName.trim().isEmpty()) {
            return false;
        }
        String name = aName.trim();
        // Both placeholders are compared ignoring case, after trimming.
        return !name.equalsIgnoreCase("Not Specified") && !name.equalsIgnoreCase("To Be Filled By O.E.M.");
    }

    /** Printable ASCII only. */
    public static boolean isValidModuleNumberChar(char aChar) {
        // Accepts 0x20 through 0x7E and rejects control characters and non-ASCII.
        return aChar >= 0x20 && aChar < 0x7F;
    }

    /** Printable ASCII only. */
    public static boolean isValidModuleRevChar(char aChar) {
        return aChar >= 0x20 && aChar < 0x7F;
    }

    /**
     * Turns "\\uXXXX" escapes into their characters and drops control characters.
     */
    public static String convertUniCodeString(String aText) {
        if (aText == null) {
            return null;
        }
        Matcher m = UNICODE_ESCAPE.matcher(aText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString().replaceAll("\\p{Cntrl}", "");
    }

    private static int getIndex(Pattern aPattern, String aName) {
        if (aName == null) {
            return -1;
        }
        Matcher m = aPattern.matcher(aName.trim());
        // A digit run too long for an int makes parseInt throw NumberFormatException.
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }
}
