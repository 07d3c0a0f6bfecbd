/*
 * Parses the BIOS SATA data once, in the constructor, into a map from trimmed serial number to a
 * DiskDrive that carries the enclosure and slot; getDiskDrive then looks drives up in that map.
 */
package com.velvera.ssm.sysinfo.element.diskdrive.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BIOS SATA information the BMC keeps: SMBIOS-style structures, one per SATA port. In each
 * structure byte 1 is the length of the formatted area, byte 4 the enclosure ID, byte 5 the slot
 * and byte 6 the number of the string holding the drive serial number; the strings follow the
 * formatted area, each ended by 0, and one more 0 ends the structure.
 */
public class BiosSataInfo {
    /**
     * Keyed by the trimmed serial; when a serial repeats, the drive from the last structure is
     * kept.
     */
    private final Map<String, DiskDrive> mDrives = new HashMap<String, DiskDrive>();

    public BiosSataInfo(byte[] aData) {
        int pos = 0;
        // Needs bytes pos through pos+6, which reach the serial string number; null data leaves
        // the map empty.
        while (null != aData && pos + 7 <= aData.length) {
            int len = aData[pos + 1] & 0xff;
            // A length under 7, or one that runs past the data, stops parsing; drives found so far
            // are kept.
            if (len < 7 || pos + len > aData.length) {
                break;
            }
            List<String> strings = new ArrayList<String>();
            int p = pos + len;
            int start = p;
            // Scans the zero-ended strings after the formatted area; an empty string, a 0 right
            // after the previous end, closes the set. For example, with len 7 and bytes
            // 'A','B',0,0 at pos+7, "AB" is added and p stops at pos+10.
            while (p < aData.length) {
                if (aData[p] == 0) {
                    if (p == start) {
                        break;
                    }
                    // ISO-8859-1 maps every byte to one char, so no byte fails to decode.
                    strings.add(new String(aData, start, p - start, StandardCharsets.ISO_8859_1).trim());
                    start = p + 1;
                }
                p++;
            }
            int serialIdx = aData[pos + 6] & 0xff;
            // String numbers are 1-based; 0, or a number beyond the strings read, gives no serial
            // and so no drive.
            String serial = (serialIdx >= 1 && serialIdx <= strings.size()) ? strings.get(serialIdx - 1) : null;
            if (null != serial && !serial.isEmpty()) {
                DiskDrive drive = new DiskDrive();
                drive.setSerialNumber(serial);
                // Bytes are read unsigned, so 0xFF becomes "255", not "-1".
                drive.setEnclosureId(String.valueOf(aData[pos + 4] & 0xff));
                drive.setSlotId(String.valueOf(aData[pos + 5] & 0xff));
                mDrives.put(serial, drive);
            }
            // When strings were found, p is the closing 0, so the next structure starts just after
            // it (pos+11 in the example above); the area of a structure with no strings holds two
            // zeros, and len+2 skips both. When strings were found but no closing 0, p is at the
            // end of the data and the loop stops.
            pos = strings.isEmpty() ? pos + len + 2 : p + 1;
        }
    }

    /**
     * The drive with that serial number (compared trimmed); null when the BIOS lists none.
     */
    public DiskDrive getDiskDrive(String aSerialNumber) {
        return (null == aSerialNumber) ? null : mDrives.get(aSerialNumber.trim());
    }
}
