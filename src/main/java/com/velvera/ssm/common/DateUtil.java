/*
 * Static helpers for formatting, parsing and measuring dates, mostly in the yyyy-MM-dd HH:mm:ss
 * pattern, and for spelling out short duration codes. Each call builds its own SimpleDateFormat,
 * so no format object is shared between calls.
 */
package com.velvera.ssm.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtil {

    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * An optional letter, digits and an optional letter; getDurationString then requires exactly
     * one of the two letters.
     */
    private static final Pattern DURATION = Pattern.compile("([a-zA-Z]?)(\\d+)([a-zA-Z]?)");

    private DateUtil() {
    }

    public static String toDateTimeString(Date aDate) {
        return toDateTimeString(aDate, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String toDateTimeString(Date aDate, String aFormat) {
        // Uses the JVM's default locale and time zone.
        return new SimpleDateFormat(aFormat).format(aDate);
    }

    /** Formats the date in the given zone; with aShowZone the zone id follows the time. */
    public static String toUTCDateTimeString(Date aDate, TimeZone aZone, boolean aShowZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
        // Only the zone differs from toDateTimeString; with the zone UTC and aShowZone set, the
        // text ends in " UTC".
        sdf.setTimeZone(aZone);
        String text = sdf.format(aDate);
        return aShowZone ? text + " " + aZone.getID() : text;
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" as written by toDateTimeString; null if it does not parse. */
    public static Date parseStringToDate(String aText) {
        try {
            return new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT).parse(aText.trim());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Re-formats a date string; the text is returned unchanged if it does not parse. */
    public static String changeDateFormat(String aText, String aFromFormat, String aToFormat) {
        try {
            // Null text or a null pattern ends in a caught NullPointerException and returns aText;
            // both formats use the default locale.
            return new SimpleDateFormat(aToFormat).format(new SimpleDateFormat(aFromFormat).parse(aText));
        } catch (ParseException | NullPointerException e) {
            return aText;
        }
    }

    /** Seconds from aStart to aEnd. */
    public static int subtractionSec(Date aStart, Date aEnd) {
        // Dividing milliseconds by 1000 truncates toward zero, so 1999 ms is 1 second; an aEnd
        // before aStart gives a negative result.
        return (int) ((aEnd.getTime() - aStart.getTime()) / 1000L);
    }

    /** Formats named "hour_min_second" (HH:mm:ss) and "year_month_day" (MM/dd/yy). */
    public static SimpleDateFormat getDateFormat(Locale aLocale, String aName) {
        if ("hour_min_second".equals(aName)) {
            return new SimpleDateFormat("HH:mm:ss", aLocale);
        } else if ("year_month_day".equals(aName)) {
            return new SimpleDateFormat("MM/dd/yy", aLocale);
        }
        // Any other name, including null, falls back to DEFAULT_DATE_TIME_FORMAT in the given
        // locale.
        return new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT, aLocale);
    }

    /**
     * Reads a duration such as "1d", "d1", "12h", "2w", "3m" (months) or "1y" and returns it in
     * words, e.g. "1 day(s)". Text that is no duration is returned unchanged.
     */
    public static String getDurationString(String aDuration) {
        if (aDuration == null) {
            // Null gives an empty string, not null.
            return "";
        }
        Matcher m = DURATION.matcher(aDuration.trim());
        // Exactly one letter must be present: "12" and "h12h" are both returned as given.
        if (!m.matches() || m.group(1).isEmpty() == m.group(3).isEmpty()) {
            return aDuration;
        }
        // Takes the leading letter when there is one, else the trailing one, so "d1" and "1d" both
        // use d.
        String unit = m.group(1).isEmpty() ? m.group(3) : m.group(1);
        String word;
        // Case is ignored, so "2W" gives "2 week(s)"; any letter not listed returns the text
        // unchanged.
        switch (unit.toLowerCase(Locale.ENGLISH)) {
            case "h":
                word = "hour(s)";
                break;
            case "d":
                word = "day(s)";
                break;
            case "w":
                word = "week(s)";
                break;
            case "m":
                word = "month(s)";
                break;
            case "y":
                word = "year(s)";
                break;
            default:
                return aDuration;
        }
        // Parsing drops leading zeros, e.g. "007d" gives "7 day(s)".
        return Integer.parseInt(m.group(2)) + " " + word;
    }
}
