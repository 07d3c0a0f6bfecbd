/*
 * Builds one chassis row per SMBIOS type 3 structure from the support object's provider, filling
 * only the caption, boot-up state, type and OEM columns and leaving the rest empty.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.Type3;

import java.util.ArrayList;
import java.util.List;

/**
 * Chassis from the SMBIOS type 3 structures: boot-up state, type and OEM value; no record when the
 * tables cannot be read.
 */
public class SystemEnclosureInfo extends AbstractSystemEnclosureInfo {

    public SystemEnclosureInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        // A null support object and a null provider both end in an empty result rather than an
        // exception.
        ISmBiosProvider smBios = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        if (null == smBios) {
            return returnResult(result);
        }
        for (ISmBiosTable table : smBios.getTablesByType(3)) {
            // Assumes the provider returns Type3 objects for type 3; any other class would throw
            // ClassCastException here.
            Type3 type3 = (Type3) table;
            // Positions follow the 11 display fields: index 0 is Caption, 1 to 7 are empty, 8 is
            // Boot-up State, 9 is Type and 10 is the OEM value as lower-case hex without leading
            // zeros, e.g. 255 gives "ff".
            String[] values = { "System Enclosure", "", "", "", "", "", "", "", type3.getBootupStateString(),
                    type3.getChassisType(), Integer.toHexString(type3.getOEMdefined()) };
            combineResult(result, values);
        }
        return returnResult(result);
    }
}
