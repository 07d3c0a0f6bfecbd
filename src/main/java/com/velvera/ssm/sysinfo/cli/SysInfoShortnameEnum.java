/*
 * Maps the short codes given to SysInfoMain -e to long element names. The codes differ by case, so
 * b is baseboard but B is bios, p is process but P is processor, and cs is computersystem but CS
 * is summary. getValue returns the long name, spelled and cased exactly as it is used elsewhere.
 */
package com.velvera.ssm.sysinfo.cli;

/**
 * Short names accepted by SysInfoMain -e; getValue names the SysInfoNameEnum constant.
 */
public enum SysInfoShortnameEnum {
    a("account"),
    b("baseboard"),
    B("bios"),
    c("cdrom"),
    ch("chassis"),
    cs("computersystem"),
    d("disk"),
    f("floppy"),
    k("keyboard"),
    ld("logicaldisk"),
    lm("logicalmemory"),
    m("memory"),
    dm("monitor"),
    n("network"),
    o("os"),
    P("processor"),
    p("process"),
    pc("portconnector"),
    pd("pointingdevice"),
    pp("parallelport"),
    pr("printer"),
    s("service"),
    sh("share"),
    sp("serialport"),
    ss("systemslot"),
    CS("summary"),
    tz("timezone"),
    vc("videocontroller"),
    bl("bioslog"),
    i("ipmi"),
    sa("storageAdapter"),
    sv("storageVD"),
    spd("storagePD"),
    cmd("StartupCmd"),
    fru("fru"),
    oem("oemString"),
    cfg("systemCfgOption"),
    psu("powersupply");

    private final String mValue;

    private SysInfoShortnameEnum(String aValue) {
        mValue = aValue;
    }

    /**
     * The long name must match its element name letter for letter; for example sa gives
     * storageAdapter, the name SD5InjectModule binds the storage adapter reader under.
     */
    public String getValue() {
        return mValue;
    }
}
