/*
 * Builds one system slot row per SMBIOS type 9 structure, numbering the slots in table order and
 * filling the designation, slot id, type and bus width while the other columns stay empty.
 */
package com.velvera.ssm.sysinfo.element.systemslot.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.Type9;

import java.util.ArrayList;
import java.util.List;

/**
 * System slots from the SMBIOS type 9 structures; no record when the tables cannot be read.
 */
public class SystemSlotInfo extends AbstractSystemSlotInfo {

    public SystemSlotInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        ISmBiosProvider smBios = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        if (null == smBios) {
            return returnResult(result);
        }
        // Counts only the type 9 structures read here, starting at 0, so the tags read "System
        // Slot 0", "System Slot 1" and so on.
        int num = 0;
        for (ISmBiosTable table : smBios.getTablesByType(9)) {
            Type9 type9 = (Type9) table;
            // Index 5 (Number) holds the slot id as decimal text; indexes 3, 4 and 6 to 11 are
            // empty, 12 is Type and 13 is Data Bus Width.
            String[] values = { "System Slot " + num++, type9.getSlotDesignation(), "System Slot", "", "",
                    String.valueOf(type9.getSlotID()), "", "", "", "", "", "", type9.getSlotType(),
                    type9.getSlotDataBusWidth() };
            combineResult(result, values);
        }
        return returnResult(result);
    }
}
