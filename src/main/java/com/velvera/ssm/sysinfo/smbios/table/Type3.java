/*
 * Decodes chassis fields, turning enumerated bytes into text through resource keys.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 3, system enclosure or chassis.
 */
public class Type3 extends AbstractSmBiosTable {

    public Type3(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public String getChassisType() {
        // Bit 7 of the type byte is the lock flag, masked off so that only the type picks the
        // text.
        return lookup("Type3.ChassisType", getByte(0x05) & 0x7f);
    }

    public String getBootupStateString() {
        // Byte 0x09 holds the boot-up state.
        return lookup("Type3.State", getByte(0x09));
    }

    public int getOEMdefined() {
        return (int) getDword(0x0d);
    }
}
