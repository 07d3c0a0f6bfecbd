package com.velvera.ssm.agent.tray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * contains parsed message
 * 
 *
 */
public class TrayMessage {

    /**
     * parse socket text message into required format
     * 
     * @param aStrTemp
     *            original message
     * @return parsed message
     * @see
     */
    public static String parseText(String aStrTemp) {

        // This operation is to display message with following format:
        //
        // This system has the health information:
        // Problem:
        // Uncorrectable ECC is
        // Critical
        // at <date> <time>
        //
        // Detailed:
        // <details>

        Pattern p = Pattern.compile("(Recovery:|Problem:) ([\\s\\S]*) is ([\\S]*) at ([\\S]* [\\S]*). ([\\s\\S]*)");
        // find() lets the match start anywhere, so any text before "Problem:" or "Recovery:" is
        // dropped. Example: "Problem: Fan 1 is Critical at D T. more" gives the groups "Problem:",
        // "Fan 1", "Critical", "D T" and "more".
        Matcher m = p.matcher(aStrTemp);

        if (m.find()) {

            StringBuffer sb = new StringBuffer();

            sb.append("This system has the health information:").append("\n");

            sb.append(m.group(1).trim()).append("\n");

            sb.append(m.group(2).trim()).append(" ");

            sb.append("is").append("\n").append(m.group(3).trim()).append("\n");

            sb.append("at ").append(m.group(4).trim()).append("\n\n");

            sb.append("Detailed:").append("\n").append(m.group(5).trim());

            return sb.toString();

        } else {

            // Text that does not match the pattern is displayed unchanged.
            return aStrTemp;
        }

    }

}
