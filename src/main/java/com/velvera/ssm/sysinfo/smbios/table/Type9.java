/*
 * Decodes a system slot structure, turning enumerated bytes into text through resource keys named
 * after the field.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 9, system slot.
 */
public class Type9 extends AbstractSmBiosTable {

    public Type9(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public String getSlotDesignation() {
        return getString(0x04);
    }

    public String getSlotType() {
        return lookup("Type9.SlotType", getByte(0x05));
    }

    public String getSlotDataBusWidth() {
        return lookup("Type9.DataBusWidth", getByte(0x06));
    }

    public int getSlotID() {
        // Two bytes, at 0x09 and 0x0A, read as one word.
        return getWord(0x09);
    }
}
