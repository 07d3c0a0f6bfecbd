/*
 * Gathers shared string helpers: joining, quote-aware splitting, path building, lenient number
 * parsing and recognizing configuration lines. The number parsers return null instead of throwing,
 * so callers test for null.
 */
package com.velvera.ssm.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtil {

    /**
     * Matches optional blanks, $USER, digits, $, optional blanks and '='; the text after '=' is
     * not checked.
     */
    private static final Pattern USER_MACRO_DEFINITION = Pattern.compile("^\\s*\\$USER\\d+\\$\\s*=.*");

    private StringUtil() {
    }

    public static boolean isEmpty(String aText) {
        return aText == null || aText.isEmpty();
    }

    /** Joins the values' string forms. */
    public static String apendStrings(Object... aValues) {
        StringBuilder sb = new StringBuilder();
        for (Object value : aValues) {
            // StringBuilder.append writes "null" for a null value.
            sb.append(value);
        }
        return sb.toString();
    }

    /** Appends every item followed by the separator, e.g. "a,b," for items a and b. */
    public static String apendStrings(String aSeparator, Object[] aItems) {
        StringBuilder sb = new StringBuilder();
        for (Object item : aItems) {
            // The separator also follows the last item, and an empty array gives "".
            sb.append(item).append(aSeparator);
        }
        return sb.toString();
    }

    /** Joins OID parts with single dots, e.g. ("100.1.8", "1") gives "100.1.8.1". */
    public static String joinOIDs(String... aParts) {
        StringBuilder sb = new StringBuilder();
        for (String part : aParts) {
            // Strips only leading and trailing dots, so inner empty segments as in "1..2" stay. A
            // part made only of dots is skipped.
            String p = part.replaceAll("^\\.+|\\.+$", "");
            if (p.isEmpty()) {
                continue;
            }
            // A dot goes only between kept parts, so the result never starts with one.
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    /** Trimmed text before the first delimiter; null if the delimiter is absent. */
    public static String getFirst(String aText, String aDelimiter) {
        int idx = aText == null ? -1 : aText.indexOf(aDelimiter);
        // Example: for " a = b " and "=", getFirst returns "a" and getSecond returns "b".
        return idx < 0 ? null : aText.substring(0, idx).trim();
    }

    /** Trimmed text after the first delimiter; null if the delimiter is absent. */
    public static String getSecond(String aText, String aDelimiter) {
        int idx = aText == null ? -1 : aText.indexOf(aDelimiter);
        // The remainder keeps later delimiters; for example, "a=b=c" gives "b=c".
        return idx < 0 ? null : aText.substring(idx + aDelimiter.length()).trim();
    }

    public static String appendFileSeparator(String aFolder) {
        // Either slash counts as a separator already present, so a path ending in '/' on Windows
        // gets no second one.
        if (aFolder.endsWith("/") || aFolder.endsWith("\\")) {
            return aFolder;
        }
        return aFolder + File.separator;
    }

    public static String appendFileName(String aFolder, String aFileName) {
        return appendFileSeparator(aFolder) + aFileName;
    }

    public static String replaceWithPlatformFileSeparator(String aPath) {
        // Both kinds of slash become the platform separator in one pass, so mixed paths come out
        // uniform.
        return aPath.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /** Splits on the separator with '"' quoting; see {@link #splitCommand(String, char, char, boolean)}. */
    public static List<String> splitCommand(String aCommand, char aSeparator) {
        // Quote characters are dropped from the tokens.
        return splitCommand(aCommand, aSeparator, '"', false);
    }

    /**
     * Splits on the separator; with aFirstOnly only at its first occurrence (a name and the rest).
     * Both parts are trimmed.
     */
    public static List<String> splitCommand(String aCommand, char aSeparator, boolean aFirstOnly) {
        if (!aFirstOnly) {
            return splitCommand(aCommand, aSeparator);
        }
        List<String> result = new ArrayList<>();
        // Only the first separator splits; for example, "cmd!a!b" on '!' gives [cmd, a!b].
        int idx = aCommand.indexOf(aSeparator);
        if (idx < 0) {
            // Without a separator the result is a single trimmed element.
            result.add(aCommand.trim());
        } else {
            result.add(aCommand.substring(0, idx).trim());
            result.add(aCommand.substring(idx + 1).trim());
        }
        return result;
    }

    /**
     * Splits on the separator; a separator inside a quoted part does not split. With aKeepQuotes
     * the quote characters stay in the tokens. A blank separator collapses runs of blanks, any
     * other separator keeps empty fields.
     */
    public static List<String> splitCommand(String aCommand, char aSeparator, char aQuote, boolean aKeepQuotes) {
        List<String> result = new ArrayList<>();
        if (aCommand == null) {
            return result;
        }
        // A whitespace separator splits words like a shell; any other separator keeps empty
        // fields, so "a,,b" on ',' gives [a, "", b].
        boolean blank = Character.isWhitespace(aSeparator);
        boolean inQuote = false;
        boolean hasToken = false;
        StringBuilder sb = new StringBuilder();
        for (char c : aCommand.toCharArray()) {
            if (c == aQuote) {
                // An unclosed quote leaves the rest of the text quoted; no error is raised.
                inQuote = !inQuote;
                // Marking a token here keeps an empty quoted string as an empty token even under a
                // blank separator.
                hasToken = true;
                if (aKeepQuotes) {
                    sb.append(c);
                }
            } else if (c == aSeparator && !inQuote) {
                // Because hasToken resets, a run of blanks closes at most one token.
                if (!blank || hasToken) {
                    result.add(sb.toString());
                }
                sb.setLength(0);
                hasToken = false;
            } else {
                sb.append(c);
                hasToken = true;
            }
        }
        // Flushes the last token; with a non-blank separator, empty input or a trailing separator
        // yields a final "".
        if (!blank || hasToken) {
            result.add(sb.toString());
        }
        return result;
    }

    public static String[] splitToLines(String aText) {
        if (aText == null || aText.isEmpty()) {
            return new String[0];
        }
        // Accepts \n, \r\n and lone \r; String.split drops trailing empty lines.
        return aText.split("\\r?\\n|\\r");
    }

    public static String[] splitWithoutEmptyString(String aText, String aDelimiter) {
        List<String> result = new ArrayList<>();
        // Pattern.quote makes the delimiter literal, so "." or "|" split as written; blank parts
        // are dropped and the rest trimmed.
        for (String part : aText.split(Pattern.quote(aDelimiter))) {
            if (!part.trim().isEmpty()) {
                result.add(part.trim());
            }
        }
        return result.toArray(new String[0]);
    }

    /** The trimmed integer value, or null if the text is no integer. */
    public static Integer getIntegerValue(String aText) {
        try {
            return Integer.valueOf(aText.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** The trimmed long value, or null if the text is no integer. */
    public static Long getLongValue(String aText) {
        try {
            return Long.valueOf(aText.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** The trimmed double value, or null if the text is no number. */
    public static Double getDoubleValue(String aText) {
        try {
            // Double.valueOf also accepts forms such as "NaN", "1e3" and a trailing d or f.
            return Double.valueOf(aText.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** true only for "true" in any letter case; null for null. */
    public static Boolean getBooleanValue(String aText) {
        // Anything other than "true" in some letter case, such as "yes" or "1", gives false.
        return aText == null ? null : Boolean.valueOf(aText.trim());
    }

    /** Two upper-case hex digits of the byte, e.g. "3A". */
    public static String getTwoLetterByteValue(byte aValue) {
        // Masking with 0xFF makes a negative byte positive, so -1 prints "FF" with no sign.
        return String.format("%02X", aValue & 0xFF);
    }

    public static boolean isComment(String aLine) {
        String line = aLine.trim();
        // Blank lines count as comments too, so readers skip them.
        return line.isEmpty() || line.startsWith("#");
    }

    /** A "$USERn$=value" line. */
    public static boolean isUserDefinedMacroDefinition(String aLine) {
        // The '=' is required, so "$USER1$ value" is not a definition.
        return USER_MACRO_DEFINITION.matcher(aLine).matches();
    }

    /**
     * The path of a cfg_file=/cfg_dir=/resource_file= value: an absolute path as it is, a relative
     * one taken from the folder of the file that names it.
     */
    public static String getIncludedFilePath(String aValue, String aIncludingFile) {
        String value = aValue.trim();
        File f = new File(value);
        if (f.isAbsolute() || aIncludingFile == null) {
            return value;
        }
        // A relative including file is first resolved against the working directory. For example,
        // "objects.cfg" named by /etc/x/main.cfg gives /etc/x/objects.cfg.
        File parent = new File(aIncludingFile).getAbsoluteFile().getParentFile();
        return parent == null ? value : new File(parent, value).getPath();
    }

    /**
     * The part of aCurrent that follows aPrevious when aCurrent starts with it; otherwise the
     * whole of aCurrent.
     */
    public static String fetchStringChanged(String aPrevious, String aCurrent) {
        if (aCurrent == null) {
            return "";
        }
        // Example: previous "abc" with current "abcde" gives "de", while previous "xyz" gives all
        // of "abcde". A null previous also returns the whole text.
        if (aPrevious != null && aCurrent.startsWith(aPrevious)) {
            return aCurrent.substring(aPrevious.length());
        }
        return aCurrent;
    }
}
