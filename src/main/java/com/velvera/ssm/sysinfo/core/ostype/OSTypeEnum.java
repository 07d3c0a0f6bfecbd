/*
 * Maps an OS caption to a Linux family and looks up that family's services in a Guice injector
 * that is created on first use. parseType picks the constant and writes the caption and the first
 * number found into it. Enum constants are shared, so every holder of a constant sees the values
 * from the most recent parseType call that chose it. The accessors then resolve named bindings
 * through getInstance, which builds the injector from SD5InjectModule on first use unless inject
 * ran earlier with other modules.
 */
package com.velvera.ssm.sysinfo.core.ostype;

import com.google.inject.ConfigurationException;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;
import com.velvera.ssm.sysinfo.element.pointingdevice.IPointingDeviceConsole;
import com.velvera.ssm.sysinfo.element.service.IServiceConsole;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linux distribution families. The data provider and consoles of a family come from the injected
 * module, bound under the family name, or under name + subtype (e.g. "RHEL7") where one is bound.
 */
public enum OSTypeEnum {
    RHEL, SUSE, UBUNTU;

    /**
     * Shared by all constants and guarded by the OSTypeEnum class lock.
     */
    private static Injector sInjector = null;

    private String mFullName = "";
    private String mSubtype = "";

    /**
     * Replaces the injector for all later lookups by every constant. The method is static
     * synchronized, so it takes the same class lock that getInstance holds.
     */
    public static synchronized void inject(Module[] aModules) {
        sInjector = Guice.createInjector(aModules);
    }

    /**
     * SUSE and Ubuntu/Debian captions give their families; any other caption counts as RHEL, whose
     * subtype is the major release number ("Red Hat ... release 6.5" gives "6").
     */
    public static OSTypeEnum parseType(String aCaption) {
        String caption = (null == aCaption) ? "" : aCaption.trim();
        String upper = caption.toUpperCase(Locale.ENGLISH);
        // A null or empty caption also gives RHEL, with subtype "".
        OSTypeEnum type = RHEL;
        String subtype = "";
        if (upper.contains("SUSE")) {
            type = SUSE;
        } else if (upper.contains("UBUNTU") || upper.contains("DEBIAN")) {
            type = UBUNTU;
        } else {
            // Takes the first run of digits anywhere in the caption, so "Server 2 release 7.9"
            // gives "2".
            Matcher m = Pattern.compile("(\\d+)").matcher(caption);
            if (m.find()) {
                subtype = m.group(1);
            }
        }
        type.mFullName = caption;
        type.mSubtype = subtype;
        return type;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public List<String> enumLinuxDiskName() {
        return getDataProvider().enumLinuxDiskName();
    }

    public List<DiskDrive> getDiskDrives(String aFdiskContent, String... aMatchedNames) {
        return getDataProvider().getDiskDriver(aFdiskContent, aMatchedNames);
    }

    public Map<String, NetworkAdapter> getNetworkAdapters(String aSourceContent) {
        return getDataProvider().getNetworkAdapters(aSourceContent);
    }

    public IServiceConsole getServiceConsole() {
        return getInstance(IServiceConsole.class);
    }

    /**
     * null when no console is bound for this family.
     */
    public IPointingDeviceConsole getPointingDeviceConsole() {
        return getInstance(IPointingDeviceConsole.class);
    }

    private IOSDataProvider getDataProvider() {
        return getInstance(IOSDataProvider.class);
    }

    private <T> T getInstance(Class<T> aType) {
        Injector injector;
        synchronized (OSTypeEnum.class) {
            if (null == sInjector) {
                // Java monitors are reentrant, so calling the synchronized inject while already
                // holding the class lock is allowed.
                inject(new Module[] { SD5InjectModule.get() });
            }
            injector = sInjector;
        }
        // Example: RHEL with subtype 7 tries RHEL7 first. If that name is unbound, Guice throws
        // ConfigurationException and RHEL is tried next. For SUSE and UBUNTU the subtype is always
        // "", so both tries use the bare name.
        for (String name : new String[] { name() + mSubtype, name() }) {
            try {
                return injector.getInstance(Key.get(aType, Names.named(name)));
            } catch (ConfigurationException e) {
                // try the family name next
            }
        }
        // Reached when neither name is bound. Only ConfigurationException is caught, so failures
        // while building a bound instance still propagate.
        return null;
    }
}
