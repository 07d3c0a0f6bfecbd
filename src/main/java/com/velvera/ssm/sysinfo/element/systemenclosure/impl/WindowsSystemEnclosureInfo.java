/*
 * Gets system enclosure records on Windows by querying the Win32_SystemEnclosure class through the
 * platform's IWindowsElement. getRecords queries with getFields, getDisplayFields and
 * getClassName. postHandle then widens each row with data from SMBIOS type 3 tables, appending
 * boot-up state, chassis type and OEM value as three name/value pairs.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.systemenclosure.SystemEnclosureEnum;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type3;

import java.util.List;

public class WindowsSystemEnclosureInfo extends AbstractSystemEnclosureInfo {
    /**
     * Null when OSPlatform provides no Windows element; getRecords then returns an empty array
     * without querying.
     */
    private IWindowsElement mElementImpl = null;

    public WindowsSystemEnclosureInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName() {
        return "Win32_SystemEnclosure";
    }

    // The sequence must match enum SystemEnclosureEnum
    private String[] getFields() {
        return new String[] { 
            SystemEnclosureEnum.CAPTION.getName(),
            SystemEnclosureEnum.VERSION.getName(),
            SystemEnclosureEnum.MANUFACTURER.getName(),
            SystemEnclosureEnum.LOCK_PRESENT.getName(),
            SystemEnclosureEnum.MODEL.getName(),
            SystemEnclosureEnum.PART_NO.getName(),
            SystemEnclosureEnum.SERIAL_NO.getName(),
            SystemEnclosureEnum.SMBIOS_ASSET_TAG.getName()
        };
    }

    public String[][] getRecords() {
        if (null == mElementImpl) {
            return new String[0][];
        }

        String[][] recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), getClassName());
        return postHandle(recordSet);
    }

    // Merge fields in SMBios type 3
    // Just only for Win32_SystemEnclosure
    private String[][] postHandle(String[][] aRecordSet) {
        if (0 == aRecordSet.length) {
            return aRecordSet;
        }

        // Despite the names, col is the number of records and row is the number of columns per
        // record. The first record's width is used for every record.
        int col = aRecordSet.length;
        int row = aRecordSet[0].length;
        String[][] newRecordSet = new String[col][row + 6];

        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        List<ISmBiosTable> dmiType3s = smBios.getTablesByType(3);

        for (int i = 0; i < col; i++) {
            System.arraycopy(aRecordSet[i], 0, newRecordSet[i], 0, row);
            // Records are paired with type 3 tables by position, so record i takes the i-th table.
            // Records beyond the table count keep null in the six added columns.
            Type3 type3 = (i < dmiType3s.size()) ? (Type3) dmiType3s.get(i) : null;
            if (null != type3) {
                newRecordSet[i][row] = SystemEnclosureEnum.BOOTUP_STATE.getDisplayName();
                newRecordSet[i][row + 1] = type3.getBootupStateString();
                newRecordSet[i][row + 2] = SystemEnclosureEnum.TYPE.getDisplayName();
                newRecordSet[i][row + 3] = type3.getChassisType();
                newRecordSet[i][row + 4] = SystemEnclosureEnum.OEM_VALUE.getDisplayName();
                // The OEM-defined value is written as lowercase hex without a prefix; for example,
                // 26 becomes "1a".
                newRecordSet[i][row + 5] = Integer.toHexString(type3.getOEMdefined());
            }
        }

        return newRecordSet;
    }

}
