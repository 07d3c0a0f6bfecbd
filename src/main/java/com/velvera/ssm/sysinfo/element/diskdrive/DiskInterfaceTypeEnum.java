/*
 * Disk interface types with the WMI name of each, plus a refinement that turns UNKNOWN into a
 * concrete type from the controller name.
 */
package com.velvera.ssm.sysinfo.element.diskdrive;

import java.util.Locale;

/**
 * Disk interface types, named as WMI Win32_DiskDrive.InterfaceType names them.
 */
public enum DiskInterfaceTypeEnum {
    IDE("IDE"), SCSI("SCSI"), USB("USB"), UNKNOWN("Unknown");

    private final String mFullName;

    DiskInterfaceTypeEnum(String aFullName) {
        mFullName = aFullName;
    }

    public String getFullName() {
        return mFullName;
    }

    /**
     * An UNKNOWN type is taken from the controller name when it names a bus (USB; SATA, AHCI or
     * IDE; SAS, SCSI or RAID); a known type stays as it is.
     */
    public DiskInterfaceTypeEnum refineType(String aController) {
        // A null controller leaves UNKNOWN as it is.
        if (UNKNOWN != this || null == aController) {
            return this;
        }
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, so "ide"
        // becomes "IDE" even where the locale maps the letter i differently.
        String controller = aController.toUpperCase(Locale.ENGLISH);
        // The order of the checks decides mixed names: USB wins over everything else, and
        // SATA/AHCI/IDE wins over SAS/SCSI/RAID, so "SATA RAID" gives IDE.
        if (controller.contains("USB")) {
            return USB;
        }
        if (controller.contains("SATA") || controller.contains("AHCI") || controller.contains("IDE")) {
            return IDE;
        }
        if (controller.contains("SAS") || controller.contains("SCSI") || controller.contains("RAID")) {
            return SCSI;
        }
        return this;
    }
}
