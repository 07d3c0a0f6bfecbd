/*
 * Substitutes $ARGn$ macros in action argument text with request values. Both public methods share
 * one regex pass in replace and differ only in the index shift. The shift is 0 when the array
 * starts with the action name and 1 when it holds only the values.
 */
package com.velvera.ssm.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $ARGn$ macros of an action's arguments with the request's values.
 */
public final class MacroUtil {

    /**
     * Group 1 captures the decimal index n.
     */
    private static final Pattern ARG_MACRO = Pattern.compile("\\$ARG(\\d+)\\$");

    private MacroUtil() {
    }

    /**
     * Replaces every $ARGn$ in the text with aArgs[n]: callers pass the action name (or a
     * placeholder) first, as a request "action!arg1!arg2" reads. A macro with no value stays as
     * written, as Nagios leaves it.
     */
    public static String replaceArgumentMacros(String aText, String[] aArgs) {
        return replace(aText, aArgs, 0);
    }

    /**
     * Example with shift 1 and args {"a","b"}: $ARG2$ maps to index 1 and becomes "b", while
     * $ARG3$ maps past the end and stays as written.
     */
    private static String replace(String aText, String[] aArgs, int aShift) {
        if (aText == null) {
            return null;
        }
        Matcher m = ARG_MACRO.matcher(aText);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            // quoteReplacement stops a dollar sign or backslash inside a value from being read by
            // appendReplacement as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(getArg(aArgs, Integer.parseInt(m.group(1)) - aShift, m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Fills the macros of each template token with the values after the action name ($ARG1$ is
     * aArgs[0]); every token is kept.
     */
    public static String[] getReplacedArgs(String[] aTemplate, String[] aArgs) {
        if (aTemplate == null) {
            return new String[0];
        }
        String[] result = new String[aTemplate.length];
        for (int i = 0; i < aTemplate.length; i++) {
            result[i] = replace(aTemplate[i], aArgs, 1);
        }
        return result;
    }

    private static String getArg(String[] aArgs, int aIndex, String aMacro) {
        // An index out of range, such as $ARG0$ with shift 1 giving -1, or a null value keeps the
        // macro text.
        if (aArgs == null || aIndex < 0 || aIndex >= aArgs.length || aArgs[aIndex] == null) {
            return aMacro;
        }
        return aArgs[aIndex];
    }
}
