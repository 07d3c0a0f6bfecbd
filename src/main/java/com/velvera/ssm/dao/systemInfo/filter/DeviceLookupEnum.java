/*
 * Names each system information section and turns its short name into the key that
 * SystemInfoFilter passes to ServiceLocator to fetch that section's field map. The key is built
 * once in the constructor and never changes, so two constants with the same short name would fetch
 * the same map.
 */
package com.velvera.ssm.dao.systemInfo.filter;

/**
 * The report sections; each names the "<name>Lookup" map of systeminfodao.xml that lists its
 * fields.
 */
public enum DeviceLookupEnum {
    ACCOUNT("account"),
    BASEBOARD("baseboard"),
    BIOS("bios"),
    CDROM("cdrom"),
    CHASSIS("chassis"),
    COMPUTERSYSTEM("computer"),
    COMPUTERSUMMARY("summary"),
    DISK("disk"),
    FLOPPY("floppy"),
    IPMI("ipmi"),
    KEYBOARD("keyboard"),
    LOGICALDISK("logicaldisk"),
    MONITOR("monitor"),
    NETWORK("network"),
    OEM("oemString"),
    OS("os"),
    PARALLELPORT("parallelport"),
    PHYSICALMEMORY("memory"),
    POINTINGDEVICE("pointingdevice"),
    PORTCONNECTOR("portconnector"),
    POWERSUPPLY("powerSupply"),
    PRINTER("printer"),
    PROCESS("process"),
    PROCESSOR("processor"),
    SERIALPORT("serialport"),
    SERVICE("service"),
    SHARE("share"),
    STARTUPCMD("startupcommand"),
    STORAGEADAPTER("lsiAdapter"),
    SYSTEMCFGOPTION("systemCfgOption"),
    SYSTEMSLOT("systemslot"),
    TIMEZONE("timezone"),
    VIDEOCONTROLLER("videocontroller");

    /**
     * For OEM this holds "oemStringLookup"; the short name keeps its case as written.
     */
    private final String mLookupName;

    /**
     * Appends the suffix once per constant, e.g. "disk" becomes "diskLookup".
     */
    private DeviceLookupEnum(String aDeviceName) {
        mLookupName = aDeviceName + "Lookup";
    }

    public String getLookupName() {
        return mLookupName;
    }
}
