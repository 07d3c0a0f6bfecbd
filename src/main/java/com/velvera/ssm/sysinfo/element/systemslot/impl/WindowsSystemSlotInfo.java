/*
 * Gets system slot records on Windows from the Win32_SystemSlot class through the platform's
 * IWindowsElement. getRecords queries the twelve fields and rewrites the MaxDataWidth column from
 * a code into a bit count with getMappingBitsByVal. appendSMBiosFields then matches each record to
 * an SMBIOS type 9 table by slot designation and adds the slot ID, slot type and data bus width.
 */
package com.velvera.ssm.sysinfo.element.systemslot.impl;

import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type9;

import java.util.List;

public class WindowsSystemSlotInfo extends AbstractSystemSlotInfo {
    private IWindowsElement mElementImpl = null;

    public WindowsSystemSlotInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName() {
        return "Win32_SystemSlot";
    }

    // The sequence must match the display fields
    private String[] getFields() {
        return new String[] { 
                "Tag", "SlotDesignation", "Caption", "MaxDataWidth",
                "Model", "Number", "PartNumber", "PMESignal",
                "PurposeDescription", "SerialNumber", "Shared", "Version"
              };
    }

    public String[][] getRecords() {
        if (null == mElementImpl) {
            // With no Windows element there is no query, and an empty array is returned.
            return new String[0][];
        }

        String[][] recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), getClassName());

        int col = recordSet.length;
        if (0 == col) {
            return recordSet;
        }
        
        /*
         * MaxDataWidth(Matched index=7), mapping relationship:
         * 0 - 8 Bits
         * 1 - 16 Bits
         * 2 - 32 Bits
         * 3 - 64 Bits
         * 4 - 128 Bits
         * Others - Unknown
         */
        for (int i = 0; i < col; i++) {
            recordSet[i][7] = getMappingBitsByVal(recordSet[i][7]);
        }

        String[][] newRecordSet = appendSMBiosFields(recordSet);
        return newRecordSet;
    }

    // 'aSval' must be a int value as a string format
    private String getMappingBitsByVal(String aSval) {
        // This default covers codes outside 0 to 4 and text that does not parse. Integer.parseInt
        // also throws NumberFormatException on null, so null gives "Unknown" too. For example, "2"
        // gives "32" and "5" gives "Unknown".
        String bitStr = "Unknown";

        try {
            Integer iVal = Integer.parseInt(aSval);
            switch (iVal) {
                case 0:
                    bitStr = "8";
                    break;
                case 1:
                    bitStr = "16";
                    break;
                case 2:
                    bitStr = "32";
                    break;
                case 3:
                    bitStr = "64";
                    break;
                case 4:
                    bitStr = "128";
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            // not a number, keep "Unknown"
        }
        return bitStr;
    }

    // Merge fields in SMBios type9
    // Just only for Win32_SystemSlot
    private String[][] appendSMBiosFields(String[][] aRecordSet) {
        if (0 == aRecordSet.length) {
            return aRecordSet;
        }
        
        int col = aRecordSet.length;
        int row = aRecordSet[0].length;
        String[][] newRecordSet = new String[col][row + 4];
        String aSlot = null;
        for (int i = 0; i < col; i++) {
            System.arraycopy(aRecordSet[i], 0, newRecordSet[i], 0, aRecordSet[i].length);
            
            // row is reset to the widened length, so row-4 through row-1 are the four added
            // columns; with 24 query columns they are indexes 24 to 27.
            row = newRecordSet[i].length;
            // Get the value of SlotDesignation
            aSlot = newRecordSet[i][3].trim();
            // Search Type9 object from SMBios match slot
            Type9 type9 = getType9BySlotDesignation(aSlot);
            // Records whose designation matches no type 9 table keep null in the four added
            // columns and keep their queried value at position 11.
            if (null != type9) {
                // Position 11 is overwritten with the SMBIOS slot ID, replacing the queried value
                // there.
                newRecordSet[i][11] = Integer.toString(type9.getSlotID());
                newRecordSet[i][row - 4] = "Type";
                newRecordSet[i][row - 3] = type9.getSlotType();
                newRecordSet[i][row - 2] = "Data Bus Width";
                newRecordSet[i][row - 1] = type9.getSlotDataBusWidth();
            }
        }

        return newRecordSet;
    }

    private Type9 getType9BySlotDesignation(String aSlotDesignation) {
        Type9 type9 = null, found = null;
        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        // The SMBIOS type 9 list is fetched again for every record looked up.
        List<ISmBiosTable> dmiType9 = smBios.getTablesByType(9);

        if (null == dmiType9 || 0 == dmiType9.size()) {
            return found;
        }

        for (ISmBiosTable type : dmiType9) {
            type9 = (Type9) type;
            // The table's designation is trimmed and compared, ignoring case, with the argument,
            // which the caller has already trimmed; the first match wins.
            if (type9.getSlotDesignation().trim().equalsIgnoreCase(aSlotDesignation)) {
                found = type9;
                break;
            }
        }

        return found;
    }

}
