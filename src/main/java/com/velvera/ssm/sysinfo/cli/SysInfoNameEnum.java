/*
 * Each constant pairs a short name with a numeric value, and getObject resolves the constant's
 * reader from a Guice injector kept in a static field. inject replaces that injector; if none was
 * injected, the first getObject creates one from SD5InjectModule. valueOf(int) looks a constant up
 * by its value.
 */
package com.velvera.ssm.sysinfo.cli;

import com.google.inject.ConfigurationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.velvera.ssm.sysinfo.core.IElementInfo;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;

/**
 * The system information element types. The values match DeviceEnum; the reader of each type
 * comes from the injected module, bound to IElementInfo under the constant's name.
 */
public enum SysInfoNameEnum {
    account("a", 0),
    baseboard("b", 1),
    bios("B", 2),
    cdrom("c", 3),
    chassis("ch", 4),
    computersystem("cs", 5),
    disk("d", 6),
    floppy("f", 7),
    keyboard("k", 8),
    logicaldisk("ld", 9),
    logicalmemory("lm", 10),
    memory("m", 11),
    monitor("dm", 12),
    network("n", 13),
    os("o", 14),
    processor("P", 15),
    process("p", 16),
    portconnector("pc", 17),
    pointingdevice("pd", 18),
    parallelport("pp", 19),
    printer("pr", 20),
    service("s", 21),
    /**
     * No constant has the value 22, so valueOf(22) returns null.
     */
    share("sh", 23),
    serialport("sp", 24),
    systemslot("ss", 25),
    summary("CS", 26),
    timezone("tz", 27),
    videocontroller("vc", 28),
    bioslog("bl", 29),
    ipmi("i", 30),
    storageAdapter("sa", 31),
    storageVD("sv", 32),
    storagePD("spd", 33),
    StartupCmd("cmd", 34),
    fru("fru", 35),
    oemString("oem", 36),
    systemCfgOption("cfg", 37),
    powersupply("psu", 38);

    /**
     * Guarded by the class lock; it is read and written only in code synchronized on
     * SysInfoNameEnum.class.
     */
    private static Injector sInjector = null;

    private final String mShortName;
    private final int mValue;

    private SysInfoNameEnum(String aShortName, int aValue) {
        mShortName = aShortName;
        mValue = aValue;
    }

    /**
     * Replaces any earlier injector. Readers already returned stay as they were; later getObject
     * calls use the new injector.
     */
    public static synchronized void inject(Module[] aModules) {
        sInjector = Guice.createInjector(aModules);
    }

    public String getName() {
        // Same as name(), so it is the constant's exact spelling, such as StartupCmd or storageVD.
        return name();
    }

    public String getShortName() {
        return mShortName;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * A new reader on each call, or null when the platform has none for this type. Injects
     * SD5InjectModule first if nothing was injected yet.
     */
    public IElementInfo getObject() {
        Injector injector;
        // The injector is fetched under the lock and used after it, so resolving a reader does not
        // hold the class lock.
        synchronized (SysInfoNameEnum.class) {
            if (null == sInjector) {
                inject(new Module[] { SD5InjectModule.get() });
            }
            injector = sInjector;
        }
        try {
            return injector.getInstance(Key.get(IElementInfo.class, Names.named(name())));
        } catch (ConfigurationException e) {
            // Guice throws ConfigurationException when no IElementInfo is bound under this name,
            // and that becomes the null return.
            return null;
        }
    }

    /**
     * Returns null for a value no constant has.
     */
    public static SysInfoNameEnum valueOf(int aValue) {
        for (SysInfoNameEnum e : values()) {
            if (e.mValue == aValue) {
                return e;
            }
        }
        return null;
    }
}
