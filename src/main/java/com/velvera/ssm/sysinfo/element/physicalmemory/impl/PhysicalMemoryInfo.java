/*
 * Builds memory device rows from the SMBIOS type 17 structures, taken through the shared support
 * object's provider. Each structure becomes one seventeen-column row in the order of
 * AbstractPhysicalMemoryInfo's columns. Only the name, description, locators, capacity and index
 * are filled. The base class totals read the Capacity column of these rows.
 */
package com.velvera.ssm.sysinfo.element.physicalmemory.impl;

import com.velvera.ssm.common.Converter;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.Type17;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory devices from the SMBIOS type 17 structures: locators and capacity (bytes); no record
 * when the tables cannot be read.
 */
public class PhysicalMemoryInfo extends AbstractPhysicalMemoryInfo {

    public PhysicalMemoryInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        ISmBiosProvider smBios = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        // With no support object or no provider, there is nothing to read, and the result is
        // empty.
        if (null == smBios) {
            return returnResult(result);
        }
        // The counter runs across all structures, so names are "Physical Memory 0", "Physical
        // Memory 1" and so on in table order.
        int num = 0;
        for (ISmBiosTable table : smBios.getTablesByType(17)) {
            Type17 type17 = (Type17) table;
            // Positions follow the column list: slot 9 is Capacity as a decimal byte string, slot
            // 16 (Index) is always "0", and every column not listed is "".
            String[] values = { "Physical Memory " + num++, "Physical Memory", type17.getBankLocator(),
                    type17.getDeviceLocator(), "", "", "", "", String.valueOf(Converter.toBytes(type17.getSize())), "", "",
                    "", "", "", "", "0", "" };
            combineResult(result, values);
        }
        return returnResult(result);
    }
}
