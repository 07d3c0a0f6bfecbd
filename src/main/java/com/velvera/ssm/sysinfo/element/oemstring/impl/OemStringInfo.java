/*
 * Gets the SMBIOS provider through the shared support object, takes the type 11 tables, and shapes
 * the first one's strings into the two-column record of the base class.
 */
package com.velvera.ssm.sysinfo.element.oemstring.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.Type11;

import java.util.ArrayList;
import java.util.List;

/**
 * The first two OEM strings of the first SMBIOS type 11 structure; no record when the tables
 * cannot be read or hold none.
 */
public class OemStringInfo extends AbstractOemStringInfo {

    public OemStringInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    @Override
    public String[][] getRecords() {
        List<String[]> result = new ArrayList<String[]>();
        // A null support object and a null provider both end in an empty table list, so neither
        // throws.
        ISmBiosProvider smBios = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        List<ISmBiosTable> tables = (null != smBios) ? smBios.getTablesByType(11) : new ArrayList<ISmBiosTable>();
        if (!tables.isEmpty()) {
            // The cast relies on getTablesByType(11) returning only Type11 tables.
            String[] strings = ((Type11) tables.get(0)).getOEMStrings();
            // Pads with "" and drops anything past the second string: one string "A" gives {"A",
            // ""}, and an empty array gives {"", ""}.
            combineResult(result, new String[] { strings.length > 0 ? strings[0] : "", strings.length > 1 ? strings[1] : "" });
        }
        return returnResult(result);
    }
}
