package com.velvera.ssm.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $ARGn$ macros of an action's arguments with the request's values ($ARG1$ is the
 * first value).
 */
public final class MacroUtil {

    private static final Pattern ARG_MACRO = Pattern.compile("\\$ARG(\\d+)\\$");

    private MacroUtil() {
    }

    /** Replaces every $ARGn$ in the text; a macro with no value stays as written, as Nagios leaves it. */
    public static String replaceArgumentMacros(String aText, String[] aArgs) {
        if (aText == null) {
            return null;
        }
        Matcher m = ARG_MACRO.matcher(aText);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(getArg(aArgs, Integer.parseInt(m.group(1)), m.group())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Fills the macros of each template token; every token is kept. */
    public static String[] getReplacedArgs(String[] aTemplate, String[] aArgs) {
        if (aTemplate == null) {
            return new String[0];
        }
        String[] result = new String[aTemplate.length];
        for (int i = 0; i < aTemplate.length; i++) {
            result[i] = replaceArgumentMacros(aTemplate[i], aArgs);
        }
        return result;
    }

    private static String getArg(String[] aArgs, int aIndex, String aMacro) {
        if (aArgs == null || aIndex < 1 || aIndex > aArgs.length || aArgs[aIndex - 1] == null) {
            return aMacro;
        }
        return aArgs[aIndex - 1];
    }
}
