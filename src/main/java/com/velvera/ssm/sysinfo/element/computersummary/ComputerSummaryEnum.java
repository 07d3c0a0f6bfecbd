/*
 * Keys for the computer summary. Each constant pairs the WMI property name, read with getName,
 * with the display name that the IAttribute contract exposes.
 */
package com.velvera.ssm.sysinfo.element.computersummary;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Computer summary keys: WMI property name and display name.
 */
public enum ComputerSummaryEnum implements IAttribute {
    NAME("Name", "Name"),
    SYSTEM_TYPE("SystemType", "System Type"),
    DESCRIPTION("Description", "Description"),
    CS_MANUFACTURER("Manufacturer", "Manufacturer"),
    CS_MODEL("Model", "Model"),
    CPU_COUNT("NumberOfProcessors", "Number Of Processors"),
    USER_NAME("UserName", "User Name"),
    DOMAIN("Domain", "Domain"),
    CONTACT("PrimaryOwnerContact", "Primary Owner Contact"),
    OWNER("PrimaryOwnerName", "Primary Owner Name"),
    UUID("UUID", "UUID"),
    /**
     * Caption appears twice: CAPTION shows it as Caption and OS_CAPTION shows it as OS Name, so
     * the property name alone does not identify one constant.
     */
    CAPTION("Caption", "Caption"),
    OS_CAPTION("Caption", "OS Name"),
    FREE_VM("FreeVirtualMemory", "Free Virtual Memory"),
    FREE_PM("FreePhysicalMemory", "Free Physical Memory"),
    TOTAL_PM("TotalVisibleMemorySize", "Total Physical Memory"),
    /**
     * TOTAL_VM_SIZE and TOTAL_VM carry the same pair. So do PRODUCT and BOARD_PRODUCT,
     * MANUFACTURER and BOARD_MANUFACTURER, and the two BIOS version and the two release date
     * constants.
     */
    TOTAL_VM_SIZE("TotalVirtualMemorySize", "Total Virtual Memory"),
    TOTAL_VM("TotalVirtualMemorySize", "Total Virtual Memory"),
    /**
     * Description also names the time zone here, so one WMI name maps to both Description and Time
     * Zone.
     */
    TZ_DESCRIPTION("Description", "Time Zone"),
    PRODUCT("Product", "Baseboard Product"),
    BOARD_PRODUCT("Product", "Baseboard Product"),
    MANUFACTURER("Manufacturer", "Baseboard Manufacturer"),
    BOARD_MANUFACTURER("Manufacturer", "Baseboard Manufacturer"),
    VERSION("SMBIOSBIOSVersion", "BIOS Version"),
    BIOS_VERSION("SMBIOSBIOSVersion", "BIOS Version"),
    RELEASE_DATE("ReleaseDate", "BIOS Release Date"),
    BIOS_RELEASE_DATE("ReleaseDate", "BIOS Release Date"),
    IP("IPAddress", "IP Address"),
    VIDEO_MODE__DESCRIPTION("VideoModeDescription", "Video Mode");

    private final String mName;
    private final String mDisplayName;

    ComputerSummaryEnum(String aName, String aDisplayName) {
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
