/*
 * Pairs each operating system value with the WMI property a reader queries and the label shown for
 * it. The twenty labels match AbstractOperatingSystemInfo's columns one for one and in the same
 * order. OperatingSystem looks values up by literal label strings, not by these constants, so a
 * changed label here does not reach it.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Operating system keys: WMI property name and display name.
 */
public enum OperatingSystemEnum implements IAttribute {
    CAPTION("Caption", "Caption"),
    DESCRIPTION("Description", "Description"),
    VERSION("Version", "Version"),
    BUILD_TYPE("BuildType", "Build Type"),
    CSD_VERSION("CSDVersion", "CSD Version"),
    MANUFACTURER("Manufacturer", "Manufacturer"),
    SERIAL_NUMBER("SerialNumber", "Serial Number"),
    REGISTERED_USER("RegisteredUser", "Registered User"),
    ORGANIZATION("Organization", "Organization"),
    WIN_DIRECTORY("WindowsDirectory", "Windows Directory"),
    SYS_DIRECTORY("SystemDirectory", "System Directory"),
    /**
     * Uses the same property as LogicalMemoryEnum.FREE_PM, but with a different label, "Free
     * Physical Memory".
     */
    FREE_PM("FreePhysicalMemory", "Free Physical Memory"),
    FREE_SIPF("FreeSpaceInPagingFiles", "Free Space In Paging Files"),
    FREE_VM("FreeVirtualMemory", "Free Virtual Memory"),
    MAX_PM("MaxProcessMemorySize", "Max Process Memory Size"),
    NUMBER_OF_PROCESS("NumberOfProcesses", "Number Of Processes"),
    NUMBER_OF_USERS("NumberOfUsers", "Number Of Users"),
    /**
     * Uses SizeStoredInPagingFiles, the same property as LogicalMemoryEnum.SIZE_IN_PAGE, under its
     * own label.
     */
    USED_SIPF("SizeStoredInPagingFiles", "Size Stored In Paging Files"),
    TOTAL_VM_SIZE("TotalVirtualMemorySize", "Total Virtual Memory Size"),
    TOTAL_VISIBLE_SIZE("TotalVisibleMemorySize", "Total Visible Memory Size");

    private final String mName;
    private final String mDisplayName;

    OperatingSystemEnum(String aName, String aDisplayName) {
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
