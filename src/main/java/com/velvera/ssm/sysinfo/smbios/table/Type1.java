/*
 * Reads the system information structure: identity strings through their string-number offsets,
 * and the 16-byte UUID at offset 0x08.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import com.velvera.ssm.sysinfo.smbios.AbstractSmBiosTable;

import java.util.List;

/**
 * SMBIOS type 1, system information.
 */
public class Type1 extends AbstractSmBiosTable {

    public Type1(byte[] aData, List<String> aStrings) {
        super(aData, aStrings);
    }

    public String getManufacturer() {
        return getString(0x04);
    }

    public String getProductName() {
        return getString(0x05);
    }

    public String getVerison() {
        return getString(0x06);
    }

    public String getSerialNumber() {
        return getString(0x07);
    }

    /**
     * In the usual text form; the first three fields are stored little-endian.
     */
    public String getUUID() {
        // The UUID spans 0x08..0x17, so a shorter structure gives "".
        if (mData.length < 0x18) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Indices into the UUID bytes, where -1 stands for a hyphen; bytes 3..0, 5..4 and 7..6 are
        // reversed and the rest keep their order. E.g. stored 33 22 11 00 55 44 77 66 prints as
        // 00112233-4455-6677-...
        int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
        for (int i : order) {
            sb.append(i < 0 ? "-" : String.format("%02X", getByte(0x08 + i)));
        }
        return sb.toString();
    }

    public String getSKUNumber() {
        return getString(0x19);
    }

    public String getFamily() {
        return getString(0x1a);
    }
}
