/*
 * Reports whether a raw command-line token names an option defined in a Commons CLI Options set,
 * by comparing the token with each option's dashed short and long forms.
 */
package com.velvera.ssm.agent.plugin.util;

import java.util.Iterator;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class OptionUtil {
    public static boolean isOptions(Options aOptions, String aOptionName) {
        boolean hasOption = false;
        Iterator<?> i = aOptions.getOptions().iterator();
        Option option = null;
        while (i.hasNext()) {
            option = (Option) i.next();
            // A token without a leading dash never matches. "--help" matches an option whose long
            // name is "help", and "-h" matches one whose short name is "h".
            if (aOptionName.startsWith("--") && aOptionName.equals("--" + option.getLongOpt())) {
                hasOption = true;
                break;
            } else if (aOptionName.startsWith("-") && aOptionName.equals("-" + option.getOpt())) {
                hasOption = true;
                break;
            }
        }
        return hasOption;
    }
}
