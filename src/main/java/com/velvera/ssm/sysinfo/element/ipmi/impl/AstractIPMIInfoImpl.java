/*
 * Shared base of the BMC readers. A subclass supplies one row of values through createValues, and
 * getRecords wraps that row as the only record, or gives none when createValues returns null. The
 * class also fixes the 26 fields, ending with seven IPv6 address and prefix pairs, and offers a
 * helper that strips leading zeros from dotted version strings.
 */
package com.velvera.ssm.sysinfo.element.ipmi.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the BMC (IPMI) readers: one record, or none when the BMC does not answer.
 */
public abstract class AstractIPMIInfoImpl extends AbstractElementInfo {

    /**
     * Record fields in order; createValues gives its values in this order.
     */
    private static String[] displayFields = {
        "IPMI Version", "IP Address", "MAC Address", "Node", "BMC Firmware Version", "BMC Build Time", "NM Version",
        "ME Firmware Version", "Base Address", "Slave Address", "CPLD Version", "GUID", "IPv6 Address 1", "IPv6 Prefix 1",
        "IPv6 Address 2", "IPv6 Prefix 2", "IPv6 Address 3", "IPv6 Prefix 3", "IPv6 Address 4", "IPv6 Prefix 4",
        "IPv6 Address 5", "IPv6 Prefix 5", "IPv6 Address 6", "IPv6 Prefix 6", "IPv6 Address 7", "IPv6 Prefix 7"
    };

    /**
     * The values of the record; null when the BMC gives none.
     */
    protected abstract String[] createValues();

    @Override
    public String[] getDisplayFields() {
        // Copy of the 26 names; createValues has to place its values in the same slots.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    @Override
    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        // Called once per getRecords, so each call asks the subclass again.
        String[] values = createValues();
        if (null != values) {
            combineResult(result, values);
        }
        return returnResult(result);
    }

    /**
     * Drops the leading zeros of each dotted part: "04.01.04.054" gives "4.1.4.54"; null gives "".
     */
    protected String convertNmFwVersion(String aVersion) {
        if (null == aVersion) {
            return "";
        }
        // Trimming first keeps surrounding spaces out of the first and last parts; an empty string
        // splits into one empty part and comes back as "".
        String[] parts = aVersion.trim().split("\\.");
        for (int i = 0; i < parts.length; i++) {
            // The lookahead (?=.) keeps the last character of a part, so "00" gives "0" and "054"
            // gives "54", never an empty part.
            parts[i] = parts[i].replaceFirst("^0+(?=.)", "");
        }
        return String.join(".", parts);
    }
}
