package com.velvera.ssm.sysinfo.smbios.platform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.SMBiosEntryPoint;
import com.velvera.ssm.sysinfo.smbios.table.Type1;
import com.velvera.ssm.sysinfo.smbios.table.Type11;
import com.velvera.ssm.sysinfo.smbios.table.Type17;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Splitting a raw SMBIOS structure table and reading fields of its structures.
 */
class SystemSmBiosProviderTest {

    static void add(ByteArrayOutputStream aOut, int[] aFormatted, String... aStrings) {
        for (int b : aFormatted) {
            aOut.write(b);
        }
        for (String s : aStrings) {
            aOut.writeBytes((s + "\0").getBytes(StandardCharsets.ISO_8859_1));
        }
        aOut.writeBytes(aStrings.length == 0 ? new byte[2] : new byte[1]);
    }

    @Test
    void splitsStructuresAndResolvesStrings() {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int[] type1 = new int[27];
        int[] header = { 1, 27, 0x01, 0x00, 1, 2, 0, 3, 0x44, 0x45, 0x4c, 0x4c, 0x42, 0, 0x10, 0x35,
                0x80, 0x56, 0xb7, 0xc0, 0x4f, 0x56, 0x32, 0x32, 6, 0, 0 };
        System.arraycopy(header, 0, type1, 0, header.length);
        add(raw, type1, "Velvera", "VS-2029-TR", "SN1");
        add(raw, new int[] { 2, 4, 2, 0 });
        add(raw, new int[] { 11, 5, 3, 0, 2 }, "Velvera", "Default string");
        add(raw, new int[] { 17, 0x15, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x40, 0, 0, 1, 2, 0, 0, 0 }, "DIMMA1", "BANK0");
        add(raw, new int[] { 17, 0x15, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0xff, 0xff, 0, 0, 1, 0, 0, 0, 0 }, "DIMMB1");
        add(raw, new int[] { 127, 4, 6, 0 });
        add(raw, new int[] { 1, 27, 7, 0 });
        List<ISmBiosTable> tables = SystemSmBiosProvider.parse(raw.toByteArray());

        assertEquals(4, tables.size());
        Type1 system = (Type1) tables.get(0);
        assertEquals("Velvera", system.getManufacturer());
        assertEquals("VS-2029-TR", system.getProductName());
        assertEquals("", system.getVerison());
        assertEquals("SN1", system.getSerialNumber());
        assertEquals("4C4C4544-0042-3510-8056-B7C04F563232", system.getUUID());
        assertEquals("", system.getFamily());
        assertArrayEquals(new String[] { "Velvera", "Default string" }, ((Type11) tables.get(1)).getOEMStrings());
        Type17 dimm = (Type17) tables.get(2);
        assertEquals(4, dimm.getHandle());
        assertEquals("16384MB", dimm.getSize());
        assertEquals("BANK0", dimm.getBankLocator());
        assertNull(((Type17) tables.get(3)).getSize());
        assertEquals("", ((Type17) tables.get(3)).getBankLocator());
    }

    @Test
    void entryPointGivesTableAddressAndLength() {
        byte[] ep = new byte[31];
        ep[0x16] = 0x34;
        ep[0x17] = 0x12;
        ep[0x18] = 0x00;
        ep[0x19] = (byte) 0xf0;
        ep[0x1a] = 0x0e;
        SMBiosEntryPoint entry = new SMBiosEntryPoint(ep);
        assertEquals(0x0ef000L, entry.getStructureTableAddress());
        assertEquals(0x1234, entry.getStructureTableLength());
    }
}
