/*
 * Defines the seventeen-column memory device record and derives totals from it. getTotalCapacity
 * and getTotalCount both re-read getRecords from the subclass and look at the "Capacity" column,
 * which holds bytes. getManufacturerNDate helps readers split an asset tag into the tag and a
 * manufacture date.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.ElementRecord;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the memory device readers.
 */
public abstract class AbstractPhysicalMemoryInfo extends AbstractElementInfo implements IPhysicalMemoryInfo {
    /**
     * Anchored at the start, the lazy group 1 takes the text before optional spaces and "(date:";
     * group 2 takes everything up to the first ")".
     */
    private static final Pattern TAG_DATE = Pattern.compile("^(.*?)\\s*\\(date:\\s*([^)]*)\\)");

    /**
     * Set by the subclass constructor and used to reach the SMBIOS data.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order. Capacity is
     * in bytes.
     */
    private static String[] displayFields = {
        "Name", "Description", "Bank Locator", "Locator", "Form Factor", "Memory Type", "Manufacturer", "Part Number",
        "Capacity", "Data Width", "Total Width", "Serial Number", "Manufacture Date", "Speed", "Status", "Index", "Rank"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * Capacities that are no number count as 0.
     */
    @Override
    public BigDecimal getTotalCapacity() {
        // Sums in bytes as a long, then divides once, so rounding happens only on the total.
        long bytes = 0;
        for (String[] record : getRecords()) {
            // A value that does not parse to a number comes back null and adds nothing to the sum.
            Long capacity = StringUtil.getLongValue(ElementRecord.get(record, "Capacity"));
            bytes += (null != capacity) ? capacity : 0;
        }
        // Integer division truncates: 4294967296 plus 2147483648 bytes gives 6442450944, then
        // 6291456 KB, and a total of 1536 bytes gives 1.
        return BigDecimal.valueOf(bytes / 1024);
    }

    @Override
    public int getTotalCount() {
        int count = 0;
        // Counts only rows whose capacity parses and is above zero, so empty slots with "0" or
        // text are left out.
        for (String[] record : getRecords()) {
            Long capacity = StringUtil.getLongValue(ElementRecord.get(record, "Capacity"));
            if (null != capacity && capacity > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Splits a module asset tag such as "P1-DIMMA1_AssetTag (date:19/47)" into the tag and the
     * manufacture date ("19/47"); a tag without a date gives the tag and "".
     */
    protected Pair<String, String> getManufacturerNDate(String aAssetTag) {
        String tag = fVal(aAssetTag);
        Matcher m = TAG_DATE.matcher(tag);
        // find ignores text after ")": for "DIMM_B2 (date: 03/21 ) x" this gives "DIMM_B2" and
        // "03/21", with the trailing space trimmed from the date.
        return m.find() ? new Pair<String, String>(m.group(1), m.group(2).trim()) : new Pair<String, String>(tag, "");
    }
}
