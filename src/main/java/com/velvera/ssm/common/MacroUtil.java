package com.velvera.ssm.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $ARGn$ macros of an action's arguments with the request's values.
 */
public final class MacroUtil {

    private static final Pattern ARG_MACRO = Pattern.compile("\\$ARG(\\d+)\\$");

    private MacroUtil() {
    }

    /**
     * Replaces every $ARGn$ in the text with aArgs[n]: callers pass the action name (or a
     * placeholder) first, as a request "action!arg1!arg2" reads. A macro with no value becomes empty.
     */
    public static String replaceArgumentMacros(String aText, String[] aArgs) {
        return replace(aText, aArgs, 0);
    }

    private static String replace(String aText, String[] aArgs, int aShift) {
        if (aText == null) {
            return null;
        }
        Matcher m = ARG_MACRO.matcher(aText);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(getArg(aArgs, Integer.parseInt(m.group(1)) - aShift)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Fills the macros of each template token with the values after the action name ($ARG1$ is
     * aArgs[0]). A token that is left empty because its macros have no value is dropped, together
     * with the option ("-x") just before it, so the option counts as not given.
     */
    public static String[] getReplacedArgs(String[] aTemplate, String[] aArgs) {
        List<String> result = new ArrayList<>();
        if (aTemplate == null) {
            return new String[0];
        }
        for (String token : aTemplate) {
            String value = replace(token, aArgs, 1);
            if (value.isEmpty() && ARG_MACRO.matcher(token).find()) {
                int last = result.size() - 1;
                if (last >= 0 && result.get(last).startsWith("-")) {
                    result.remove(last);
                }
                continue;
            }
            result.add(value);
        }
        return result.toArray(new String[0]);
    }

    private static String getArg(String[] aArgs, int aIndex) {
        if (aArgs == null || aIndex < 0 || aIndex >= aArgs.length || aArgs[aIndex] == null) {
            return "";
        }
        return aArgs[aIndex];
    }
}
