/*
 * Static helper that normalizes an SNMP dump text: it splits the text into lines, keeps the
 * non-blank ones, orders them with OidComparator and joins them again.
 */
package com.velvera.ssm.agent.shell.healthinfo;

import java.util.ArrayList;
import java.util.List;

public final class OidUtil {

    private OidUtil() {
    }

    /**
     * Sorts "relOID,type,value" lines by OID (see OidComparator); blank lines are dropped and every line ends in
     * a newline.
     */
    public static String toSortedSNMPMessage(String aMessage) {
        List<String> lines = new ArrayList<>();
        // Splitting on an optional carriage return accepts both line-end styles, so "a\r\nb" gives
        // two lines and neither keeps a stray \r.
        for (String line : aMessage.split("\r?\n")) {
            // Whitespace-only lines are dropped, but the lines that are kept are not trimmed.
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        lines.sort(new OidComparator());
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
