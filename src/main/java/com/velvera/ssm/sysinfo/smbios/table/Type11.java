/*
 * Exposes the OEM strings structure, which carries nothing but its string set.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 11, OEM strings.
 */
public class Type11 extends AbstractSmBiosTable {

    public Type11(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public String[] getOEMStrings() {
        // Every string of the set, in order; the array is empty when the structure has none.
        return mStrings.toArray(new String[mStrings.size()]);
    }
}
