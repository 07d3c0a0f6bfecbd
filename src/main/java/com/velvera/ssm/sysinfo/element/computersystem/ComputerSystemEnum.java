/*
 * Keys for the computer system record. Each constant pairs a WMI property name, read with getName,
 * with the display name that also labels the record field.
 */
package com.velvera.ssm.sysinfo.element.computersystem;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Computer system keys: WMI property name and display name (also the dmidecode type 1 label).
 */
public enum ComputerSystemEnum implements IAttribute {
    NAME("Name", "Name"),
    SYSTEM_TYPE("SystemType", "System Type"),
    DESCRIPTION("Description", "Description"),
    /**
     * CS_DESCRIPTION has the same pair as DESCRIPTION; ComputerSummaryInfo reads the description
     * through CS_DESCRIPTION.
     */
    CS_DESCRIPTION("Description", "Description"),
    MANUFACTURER("Manufacturer", "Manufacturer"),
    MODEL("Model", "Model"),
    /**
     * PRODUCT_NAME reuses the WMI name Name under a different display name, as PRODUCT_MODEL does
     * with Model.
     */
    PRODUCT_NAME("Name", "Product Name"),
    CPU_COUNT("NumberOfProcessors", "Number Of Processors"),
    TOTAL_PHYSICAL_MEMORY("TotalPhysicalMemory", "Total Physical Memory"),
    BOOTUP_STATE("BootupState", "Bootup State"),
    USER_NAME("UserName", "User Name"),
    DOMAIN("Domain", "Domain"),
    CONTACT("PrimaryOwnerContact", "Primary Owner Contact"),
    OWNER("PrimaryOwnerName", "Primary Owner Name"),
    UUID("UUID", "UUID"),
    ASSET("SMBIOSAssetTag", "Asset Tag"),
    VERSION("Version", "Version"),
    /**
     * ComputerSystem looks up the serial number by the display name Serial Number, while the WMI
     * side uses IdentifyingNumber.
     */
    SERIAL_NO("IdentifyingNumber", "Serial Number"),
    SKU_NO("SKUNumber", "SKU Number"),
    FAMILY("Family", "Family"),
    PRODUCT_MODEL("Model", "Product Model"),
    PRODUCT_SERIAL_NO("SerialNumber", "Product Serial Number");

    private final String mName;
    private final String mDisplayName;

    ComputerSystemEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
