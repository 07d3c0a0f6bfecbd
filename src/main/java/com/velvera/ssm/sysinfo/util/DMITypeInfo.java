/*
 * Pulls values out of dmidecode-style text held in dmiencodeString: the SMBIOS version from its
 * header, the sections for one DMI type, and named fields within a section. A lookup that finds
 * nothing yields an empty string or an empty array.
 */
package com.velvera.ssm.sysinfo.util;

import com.velvera.ssm.sysinfo.core.IAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMITypeInfo {
    protected String dmiencodeString = "";

    public DMITypeInfo(String dmiencodeString) {
        this.dmiencodeString = dmiencodeString;
    }

    public String getSMBIOSVersion() {
        // Text containing "SMBIOS 2.7.1 present." gives "2.7.1"; two-part versions also match.
        Pattern p = Pattern.compile("SMBIOS (\\d+(\\.\\d+){1,2}) present.");
        Matcher m = p.matcher(dmiencodeString);
        String value = "";
        if (m.find()) {
            value = m.group(1);
        }
        return value.trim();
    }

    public String getSMBIOSMajorVersion() {
        // Takes the first two numbers of the version, so "2.7.1" gives major 2 here and minor 7
        // below.
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(this.getSMBIOSVersion());
        String value = "";
        if (m.find()) {
            value = m.group(1);
        }
        return value.trim();
    }

    public String getSMBIOSMinorVersion() {
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(this.getSMBIOSVersion());
        String value = "";
        if (m.find()) {
            value = m.group(2);
        }
        return value.trim();
    }

    public String[] getDMITypeInfoString(int type) {
        // A section runs from "DMI type N," to the next "Handle " or to the end of the text; the
        // comma keeps type 1 from matching type 17.
        int i = dmiencodeString.indexOf("DMI type " + type + ",");
        int j = -1;
        List<String> results = new ArrayList<String>();
        while (i != -1) {
            j = dmiencodeString.indexOf("Handle ", i);
            if (j == -1) {
                results.add(dmiencodeString.substring(i));
                break;
            } else {
                results.add(dmiencodeString.substring(i, j));
                i = dmiencodeString.indexOf("DMI type " + type + ",", j);
                continue;
            }
        }
        return results.toArray(new String[results.size()]);
    }

    public String getValue(String aContent, String aPropertyName) {
        // The name is used as regex text and matched case-insensitively; the value runs over
        // non-blank characters and spaces up to a line break, and is then trimmed.
        Pattern p = Pattern.compile("(?i)" + aPropertyName + ": ([\\S|\" \"]*)");
        Matcher m = p.matcher(aContent);
        String value = "";
        if (m.find()) {
            value = m.group(1);
        }
        return value.trim();
    }

    public String getValue(String aContent, IAttribute aPropertyName) {
        return getValue(aContent, aPropertyName.getDisplayName());
    }

}
