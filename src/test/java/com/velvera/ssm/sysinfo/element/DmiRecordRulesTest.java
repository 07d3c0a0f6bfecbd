/*
 * Feeds hand-written dmidecode and hardware-info text straight into the readers' execute methods
 * and checks the resulting string records. Fields are read by label through ElementRecord.get, or
 * by index through BiosEnum or a fixed column. Each test builds its own input, so the cases share
 * no state.
 */
package com.velvera.ssm.sysinfo.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.element.bios.impl.DmiBiosInfo;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.DmiPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.pointingdevice.impl.LinuxPointingDeviceInfo;

import org.junit.jupiter.api.Test;

/**
 * Parsing rules of the dmidecode and hardware-info readers.
 */
class DmiRecordRulesTest {

    @Test
    void biosRomSizeInKbAndLanguageFromType13() {
        // A type 0 BIOS block is followed by a type 13 block, which is where the expected current
        // language comes from.
        String dmi = "SMBIOS 3.3.0 present.\nHandle 0x0000, DMI type 0, 26 bytes\n\tVendor: AMI\n\tVersion: 2.1a\n"
                + "\tRelease Date: 06/18/2024\n\tROM Size: 32 MB\n\tBIOS Revision: 5.27\n"
                + "Handle 0x0001, DMI type 13, 22 bytes\n\tCurrently Installed Language: en|US|iso8859-1\n";
        String[] record = new DmiBiosInfo().execute(dmi)[0];
        // 32 MB is reported in kB: 32 × 1024 = 32768.
        assertEquals("32768", ElementRecord.get(record, "ROM Size"));
        assertEquals("en|US|iso8859-1", ElementRecord.get(record, "Current Language"));
        assertEquals("2.1a", record[BiosEnum.VERSION.getIndex()]);
        // The major version 3 can only come from the "SMBIOS 3.3.0 present." header line.
        assertEquals("3", ElementRecord.get(record, "SMBIOS Major Version"));
        // A size already in kB passes through unchanged, and renaming type 13 to 14 leaves the ROM
        // size unaffected.
        String small = dmi.replace("32 MB", "64 kB").replace("DMI type 13", "DMI type 14");
        assertEquals("64", ElementRecord.get(new DmiBiosInfo().execute(small)[0], "ROM Size"));
    }

    @Test
    void memorySkipsFlashAndPrefersConfiguredSpeed() {
        // The module has both Speed and Configured Memory Speed, and the expected result is the
        // configured 2933 MT/s.
        String module = "Handle 0x0011, DMI type 17, 40 bytes\n\tTotal Width: 72 bits\n\tData Width: 64 bits\n\tSize: 16 GB\n"
                + "\tLocator: DIMMA1\n\tBank Locator: P0_Node0_Channel0_Dimm0\n\tType: DDR4\n\tSpeed: 3200 MT/s\n"
                + "\tAsset Tag: DIMMA1_AssetTag (date:21/07)\n\tConfigured Memory Speed: 2933 MT/s\n";
        String flash = "Handle 0x0012, DMI type 17, 40 bytes\n\tSize: 32 MB\n\tType: Flash\n";
        // The Flash entry comes first yet is dropped, and the kept module is still numbered 0.
        String[][] records = new DmiPhysicalMemoryInfo().execute(flash + module);
        assertEquals(1, records.length);
        assertEquals("Physical Memory 0", ElementRecord.get(records[0], "Name"));
        // 16 GB in bytes: 16 × 2^30 = 17179869184.
        assertEquals(String.valueOf(16L << 30), ElementRecord.get(records[0], "Capacity"));
        // Data Width (64) is taken, not Total Width (72).
        assertEquals("64", ElementRecord.get(records[0], "Data Width"));
        assertEquals("2933 MT/s", ElementRecord.get(records[0], "Speed"));
        // The manufacture date is cut from "(date:21/07)" inside the Asset Tag.
        assertEquals("21/07", ElementRecord.get(records[0], "Manufacture Date"));
    }

    @Test
    void memoryCountLeavesOutEmptySlots() {
        String module = "Handle 0x0011, DMI type 17, 40 bytes\n\tSize: 16 GB\n\tLocator: DIMMA1\n\tType: DDR4\n";
        String empty = "Handle 0x0013, DMI type 17, 40 bytes\n\tSize: No Module Installed\n\tLocator: DIMMB1\n\tType: Unknown\n";
        // Overriding getRecords lets getTotalCount work on this inline text.
        DmiPhysicalMemoryInfo info = new DmiPhysicalMemoryInfo() {
            @Override
            public String[][] getRecords() {
                return execute(module + empty);
            }
        };
        // The empty slot still produces a record (2), but it is left out of the total count (1).
        assertEquals(2, info.getRecords().length);
        assertEquals(1, info.getTotalCount());
    }

    @Test
    void pointingDevicesOnRhelOnlyFromInputLines() {
        // Only the "input:" line becomes a record; column 3 holds the device name with the path
        // after "as" in parentheses.
        String hwInfo = "Console: colour VGA+ 80x25\ninput: ImPS/2 Generic Wheel Mouse as /class/input/input2\nserio: i8042 AUX port\n";
        String[][] records = new LinuxPointingDeviceInfo().executeOnRHEL(hwInfo);
        assertEquals(1, records.length);
        assertEquals("ImPS/2 Generic Wheel Mouse(/class/input/input2)", records[0][3]);
    }
}
