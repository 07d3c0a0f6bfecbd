/*
 * Pulls single fields out of command output text.
 */
package com.velvera.ssm.sysinfo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the text based readers.
 */
public class SysInfoUtil {

    private SysInfoUtil() {
    }

    /**
     * The value of the first "key : value" line; see getValue(String, String, char).
     */
    public static String getValue(String aContent, String aKey) {
        return getValue(aContent, aKey, ':');
    }

    /**
     * The trimmed text after the separator on the first line that starts (leading blanks aside)
     * with the key followed by blanks and the separator; "" when no line does.
     */
    public static String getValue(String aContent, String aKey, char aSeparator) {
        if (null == aContent || null == aKey) {
            return "";
        }
        // Key and separator are quoted, so regex characters in them match literally, and (?m) lets
        // ^ and $ match at each line. E.g. key "Speed" in "  Speed : 2400 MHz" gives "2400 MHz",
        // but it does not match "Max Speed: 3200".
        Matcher m = Pattern.compile("(?m)^[ \\t]*" + Pattern.quote(aKey) + "[ \\t]*"
                + Pattern.quote(String.valueOf(aSeparator)) + "(.*)$").matcher(aContent);
        return m.find() ? m.group(1).trim() : "";
    }

    /**
     * Drops the unit of a speed: "2400 MHz" gives "2400".
     */
    public static String trimSpeedUint(String aSpeed) {
        if (null == aSpeed) {
            return "";
        }
        Matcher m = Pattern.compile("^\\s*([\\d.]+)").matcher(aSpeed);
        // Only leading digits and dots are kept, so "1.5 GHz" gives "1.5"; text that does not
        // start with a digit, such as "Unknown", comes back trimmed.
        return m.find() ? m.group(1) : aSpeed.trim();
    }
}
