/*
 * BIOS record keys, each with its display name and the pair position of its value; getIndex turns
 * that position into an array index in a record of alternating names and values.
 */
package com.velvera.ssm.sysinfo.element.bios;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * BIOS keys: the dmidecode (type 0) label, or the record field that the firmware versions are written to.
 */
public enum BiosEnum implements IAttribute {
    VENDOR("Vendor", 1),
    VERSION("Version", 2),
    BIOS_REVISION("BIOS Revision", 3),
    RELEASE_DATE("Release Date", 4),
    ROM_SIZE("ROM Size", 11),
    BACKUP_VERSION("Backup Version", 12),
    GOLDEN_VERSION("Golden Version", 13),
    STAGING_VERSION("Staging Version", 14),
    UFFN("UFFN", 15),
    MCU_CAPSULE_VERSION("MCU Capsule Version", 16),
    STAGING_MCU_CAPSULE_VERSION("Staging MCU Capsule Version", 17);

    private final String mDisplayName;
    private final int mField;

    BiosEnum(String aDisplayName, int aField) {
        mDisplayName = aDisplayName;
        mField = aField;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Position of the value in a record of alternating names and values.
     */
    public int getIndex() {
        // Pair k holds its name at index 2k and its value at 2k+1. VENDOR (pair 1) gives 3, and
        // STAGING_MCU_CAPSULE_VERSION (pair 17) gives 35. Pair 0 belongs to none of these keys.
        return 2 * mField + 1;
    }
}
