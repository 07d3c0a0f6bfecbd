/*
 * Chassis attribute keys that pair a WMI property with a display label; LOCK and LOCK_PRESENT,
 * ASSET_TAG and SMBIOS_ASSET_TAG, and OEM_INFO and OEM_VALUE share both strings, so a lookup by
 * either string cannot tell them apart.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Chassis keys: WMI property name and display name (also the dmidecode type 3 label).
 */
public enum SystemEnclosureEnum implements IAttribute {
    CAPTION("Caption", "Caption"),
    VERSION("Version", "Version"),
    MANUFACTURER("Manufacturer", "Manufacturer"),
    LOCK("LockPresent", "Lock"),
    LOCK_PRESENT("LockPresent", "Lock"),
    MODEL("Model", "Model"),
    PART_NO("PartNumber", "Part Number"),
    SERIAL_NO("SerialNumber", "Serial Number"),
    ASSET_TAG("SMBIOSAssetTag", "Asset Tag"),
    SMBIOS_ASSET_TAG("SMBIOSAssetTag", "Asset Tag"),
    BOOTUP_STATE("BootupState", "Boot-up State"),
    TYPE("ChassisTypes", "Type"),
    OEM_INFO("OEMInformation", "OEM Information"),
    OEM_VALUE("OEMInformation", "OEM Information");

    private final String mName;
    private final String mDisplayName;

    SystemEnclosureEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    /**
     * Gives the WMI property, while getDisplayName gives the column label; the 14 keys cover the
     * 11 labels of AbstractSystemEnclosureInfo.
     */
    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
