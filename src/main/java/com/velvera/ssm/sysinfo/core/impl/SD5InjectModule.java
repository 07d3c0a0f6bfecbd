/*
 * Guice configuration that chooses which class answers each element name and each Linux family.
 * Element readers are bound as providers under their names, so each request builds a new reader,
 * and the choice between Linux and Windows readers is made once, when configure runs. Readers that
 * need platform support or the element factory get them through providers that are looked up in
 * configure but called only when a reader is built. Each family name binds an IOSDataProvider and
 * an IServiceConsole, which OSTypeEnum looks up first by family plus subtype and then by family
 * alone. credentialProvider also builds the BMC credential chain for callers outside the module.
 */
package com.velvera.ssm.sysinfo.core.impl;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.name.Names;
import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;
import com.velvera.ssm.ipmi.credential.BootstrapAccountCredentialProvider;
import com.velvera.ssm.sysinfo.core.IElementInfo;
import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.ostype.IOSDataProvider;
import com.velvera.ssm.sysinfo.core.ostype.impl.Rhel5DataProvider;
import com.velvera.ssm.sysinfo.core.ostype.impl.Rhel6DataProvider;
import com.velvera.ssm.sysinfo.core.ostype.impl.Rhel7DataProvider;
import com.velvera.ssm.sysinfo.core.ostype.impl.SuseDataProvider;
import com.velvera.ssm.sysinfo.core.ostype.impl.UbuntuDataProvider;
import com.velvera.ssm.sysinfo.element.baseboard.impl.LinuxBaseboardInfo;
import com.velvera.ssm.sysinfo.element.bios.impl.AgentBiosInfo;
import com.velvera.ssm.sysinfo.element.bios.impl.BiosInfo;
import com.velvera.ssm.sysinfo.element.bios.impl.LinuxBiosInfo;
import com.velvera.ssm.sysinfo.element.bioslog.impl.LinuxBiosLogInfo;
import com.velvera.ssm.sysinfo.element.bioslog.impl.WindowsBiosLogInfo;
import com.velvera.ssm.sysinfo.element.cdrom.impl.LinuxCdromDriveInfo;
import com.velvera.ssm.sysinfo.element.computersummary.impl.LinuxComputerSummaryInfo;
import com.velvera.ssm.sysinfo.element.computersummary.impl.WindowsComputerSummaryInfo;
import com.velvera.ssm.sysinfo.element.computersystem.impl.LinuxComputerSystemInfo;
import com.velvera.ssm.sysinfo.element.computersystem.impl.WindowsComputerSystemInfo;
import com.velvera.ssm.sysinfo.element.desktopmonitor.impl.LinuxDesktopMonitorInfo;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.LinuxDiskDriveInfo;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.WindowsDiskDriveInfo;
import com.velvera.ssm.sysinfo.element.floppydrive.impl.LinuxFloppyDriveInfo;
import com.velvera.ssm.sysinfo.element.floppydrive.impl.WindowsFloppyDriveInfo;
import com.velvera.ssm.sysinfo.element.ipmi.impl.IPMIInfoSD5Impl;
import com.velvera.ssm.sysinfo.element.keyboard.impl.LinuxKeyboardInfo;
import com.velvera.ssm.sysinfo.element.logicaldisk.impl.LinuxLogicalDiskInfo;
import com.velvera.ssm.sysinfo.element.logicalmemory.impl.LinuxLogicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.logicalmemory.impl.WindowsLogicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.LinuxNetworkAdapterInfo;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.WindowsNetworkAdapterInfo;
import com.velvera.ssm.sysinfo.element.oemstring.impl.LinuxOemStringInfo;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.LinuxOperatingSystemInfo;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.WindowsOperatingSystemInfo;
import com.velvera.ssm.sysinfo.element.parallelport.impl.LinuxParallelPortInfo;
import com.velvera.ssm.sysinfo.element.physicalmemory.impl.LinuxPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.pointingdevice.impl.LinuxPointingDeviceInfo;
import com.velvera.ssm.sysinfo.element.portconnector.impl.LinuxPortConnectorInfo;
import com.velvera.ssm.sysinfo.element.powersupply.impl.LinuxSysPowerSupplyInfo;
import com.velvera.ssm.sysinfo.element.printer.impl.LinuxPrinterInfo;
import com.velvera.ssm.sysinfo.element.process.impl.LinuxProcessInfo;
import com.velvera.ssm.sysinfo.element.process.impl.WindowsProcessInfo;
import com.velvera.ssm.sysinfo.element.processor.impl.LinuxProcessorInfo;
import com.velvera.ssm.sysinfo.element.serialport.impl.LinuxSerialPortInfo;
import com.velvera.ssm.sysinfo.element.service.IServiceConsole;
import com.velvera.ssm.sysinfo.element.service.impl.LinuxServiceInfo;
import com.velvera.ssm.sysinfo.element.service.impl.RhelServiceImpl;
import com.velvera.ssm.sysinfo.element.service.impl.SuseServiceImpl;
import com.velvera.ssm.sysinfo.element.service.impl.UbuntuServiceImpl;
import com.velvera.ssm.sysinfo.element.share.impl.LinuxShareInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfoStorCli;
import com.velvera.ssm.sysinfo.element.storagepd.impl.LSIStoragePDInfoStorCli;
import com.velvera.ssm.sysinfo.element.storagevd.impl.LSIStorageVDInfoStorCli;
import com.velvera.ssm.sysinfo.element.syscfgopt.impl.LinuxSysCfgOptionInfo;
import com.velvera.ssm.sysinfo.element.systemenclosure.impl.LinuxSystemEnclosureInfo;
import com.velvera.ssm.sysinfo.element.systemenclosure.impl.WindowsSystemEnclosureInfo;
import com.velvera.ssm.sysinfo.element.systemslot.impl.LinuxSystemSlotInfo;
import com.velvera.ssm.sysinfo.element.systemslot.impl.WindowsSystemSlotInfo;
import com.velvera.ssm.sysinfo.element.timezone.impl.LinuxTimeZoneInfo;
import com.velvera.ssm.sysinfo.element.useraccount.impl.LinuxUserAccountInfo;
import com.velvera.ssm.sysinfo.element.useraccount.impl.WindowsUserAccountInfo;
import com.velvera.ssm.sysinfo.element.videocontroller.impl.LinuxVideoControllerInfo;
import com.velvera.ssm.sysinfo.element.videocontroller.impl.WindowsVideoControllerInfo;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.AccountCredentialValidator;
import com.velvera.ssm.sysinfo.hostinterface.credential.FileAccountCredentialProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.GetMemoryAccountCredentialProvider;

/**
 * Binds each SysInfoNameEnum name to the reader of this platform (IElementInfo named by the
 * constant name), and each OSTypeEnum family to its data provider and service console.
 */
public class SD5InjectModule extends AbstractModule {
    /**
     * One shared module object; get() always returns it, so every injector built from get() gets
     * this same configuration.
     */
    private static final SD5InjectModule INSTANCE = new SD5InjectModule();

    private SD5InjectModule() {
    }

    public static Module get() {
        return INSTANCE;
    }

    @Override
    protected void configure() {
        // Readers that take an ISysInfoSupport receive it through this binding, by way of the
        // provider s below.
        bind(ISysInfoSupport.class).to(SystemSupportImpl.class);
        // The cast makes the method reference a Guice Provider, so the injector calls
        // SysInfoFactoryImpl.getInstance whenever the factory is requested instead of constructing
        // the class itself.
        bind(IElementInfoFactory.class).toProvider((Provider<IElementInfoFactory>) SysInfoFactoryImpl::getInstance);

        // Providers from getProvider cannot be used until the injector exists. The lambdas below
        // call s.get() and f.get() only when a reader is requested, which is after the injector is
        // created; calling them directly inside configure would throw.
        Provider<ISysInfoSupport> s = getProvider(ISysInfoSupport.class);
        Provider<IElementInfoFactory> f = getProvider(IElementInfoFactory.class);
        // Read once, when the injector is built. Names with two readers pick one here: for
        // example, disk gives LinuxDiskDriveInfo on Linux and WindowsDiskDriveInfo elsewhere.
        // Names with one reader bind it on every platform.
        boolean linux = PlatformUtil.isLinux();

        element("account", linux ? LinuxUserAccountInfo::new : WindowsUserAccountInfo::new);
        // Each request builds a new SsmIPMI along with the new reader.
        element("baseboard", () -> new LinuxBaseboardInfo(s.get(), new SsmIPMI()));
        // LinuxBiosInfo wraps AgentBiosInfo, which wraps BiosInfo. Each request calls s.get()
        // three times (for the two inner readers and for the credential validator) and builds a
        // fresh credential chain through credentialProvider.
        element("bios", () -> new LinuxBiosInfo(new AgentBiosInfo(s.get(), new BiosInfo(s.get()),
                ProxyRedfishHostInterfaceProvider.getInstance(), credentialProvider(s.get()))));
        element("cdrom", LinuxCdromDriveInfo::new);
        element("chassis", linux ? () -> new LinuxSystemEnclosureInfo(s.get()) : WindowsSystemEnclosureInfo::new);
        // On Linux, the computer system and summary readers also receive the element factory from
        // f.
        element("computersystem", linux ? () -> new LinuxComputerSystemInfo(f.get(), s.get())
                : WindowsComputerSystemInfo::new);
        element("disk", linux ? LinuxDiskDriveInfo::new : WindowsDiskDriveInfo::new);
        element("floppy", linux ? LinuxFloppyDriveInfo::new : WindowsFloppyDriveInfo::new);
        element("keyboard", LinuxKeyboardInfo::new);
        element("logicaldisk", LinuxLogicalDiskInfo::new);
        element("logicalmemory", linux ? LinuxLogicalMemoryInfo::new : WindowsLogicalMemoryInfo::new);
        element("memory", () -> new LinuxPhysicalMemoryInfo(s.get()));
        element("monitor", LinuxDesktopMonitorInfo::new);
        element("network", linux ? LinuxNetworkAdapterInfo::new : WindowsNetworkAdapterInfo::new);
        element("os", linux ? LinuxOperatingSystemInfo::new : WindowsOperatingSystemInfo::new);
        element("processor", () -> new LinuxProcessorInfo(s.get()));
        element("process", linux ? LinuxProcessInfo::new : WindowsProcessInfo::new);
        element("portconnector", () -> new LinuxPortConnectorInfo(s.get()));
        element("pointingdevice", LinuxPointingDeviceInfo::new);
        element("parallelport", LinuxParallelPortInfo::new);
        element("printer", LinuxPrinterInfo::new);
        element("service", LinuxServiceInfo::new);
        element("share", LinuxShareInfo::new);
        element("serialport", LinuxSerialPortInfo::new);
        element("systemslot", linux ? () -> new LinuxSystemSlotInfo(s.get()) : WindowsSystemSlotInfo::new);
        element("summary", linux ? () -> new LinuxComputerSummaryInfo(f.get(), s.get())
                : WindowsComputerSummaryInfo::new);
        element("timezone", LinuxTimeZoneInfo::new);
        element("videocontroller", linux ? LinuxVideoControllerInfo::new : WindowsVideoControllerInfo::new);
        element("bioslog", linux ? LinuxBiosLogInfo::new : WindowsBiosLogInfo::new);
        element("ipmi", IPMIInfoSD5Impl::new);
        element("storageAdapter", LSIStorageAdapterInfoStorCli::new);
        element("storageVD", LSIStorageVDInfoStorCli::new);
        element("storagePD", LSIStoragePDInfoStorCli::new);
        element("oemString", () -> new LinuxOemStringInfo(s.get()));
        element("systemCfgOption", () -> new LinuxSysCfgOptionInfo(s.get()));
        element("powersupply", () -> new LinuxSysPowerSupplyInfo(s.get()));

        // OSTypeEnum tries the family plus subtype first. RHEL with subtype 5 or 6 finds RHEL5 or
        // RHEL6. Subtype 7, 8 or none finds no RHEL7, RHEL8 or RHEL binding of that form and falls
        // back to RHEL, which is Rhel7DataProvider. Every RHEL name uses RhelServiceImpl.
        osType("RHEL5", Rhel5DataProvider.class, RhelServiceImpl.class);
        osType("RHEL6", Rhel6DataProvider.class, RhelServiceImpl.class);
        osType("RHEL", Rhel7DataProvider.class, RhelServiceImpl.class);
        osType("SUSE", SuseDataProvider.class, SuseServiceImpl.class);
        osType("UBUNTU", UbuntuDataProvider.class, UbuntuServiceImpl.class);
    }

    private void element(String aName, Provider<? extends IElementInfo> aProvider) {
        // Binds IElementInfo annotated @Named(aName). Binding the same name twice makes injector
        // creation fail, so each name must appear only once.
        bind(IElementInfo.class).annotatedWith(Names.named(aName)).toProvider(aProvider);
    }

    private void osType(String aName, Class<? extends IOSDataProvider> aProvider,
            Class<? extends IServiceConsole> aConsole) {
        // Both bindings use the same name, so one lookup name yields a matching data provider and
        // service console. No IPointingDeviceConsole is bound here, so with this module alone
        // getPointingDeviceConsole returns null.
        bind(IOSDataProvider.class).annotatedWith(Names.named(aName)).to(aProvider);
        bind(IServiceConsole.class).annotatedWith(Names.named(aName)).to(aConsole);
    }

    /**
     * The same chain the flash BIOS page uses: cached in memory, then in the credential file,
     * then the bootstrap account. Redfish commands with no user log in through it too.
     */
    public static IBMCCredentialProvider credentialProvider(ISysInfoSupport aSupport) {
        // The same validator serves both the memory layer and the file layer, and the bootstrap
        // provider sits innermost with its own IPMICommandCreator. Each call constructs a new
        // validator and new provider objects.
        AccountCredentialValidator validator = new AccountCredentialValidator(
                ProxyRedfishHostInterfaceProvider.getInstance(), aSupport);
        IBMCCredentialProvider file = new FileAccountCredentialProvider(
                new BootstrapAccountCredentialProvider(new IPMICommandCreator()), validator);
        return new GetMemoryAccountCredentialProvider(file, validator);
    }
}
