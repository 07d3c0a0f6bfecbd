package com.velvera.ssm.agent.shell.healthinfo;

import com.velvera.ssm.bmc.credential.IBMCCredentialProvider;
import com.velvera.ssm.dao.bios.internal.FlashBIOSFactory;
import com.velvera.ssm.dao.bios.internal.RoTDetector;
import com.velvera.ssm.ipmi.command.IPMICommandCreator;
import com.velvera.ssm.ipmi.credential.BootstrapAccountCredentialProvider;
import com.velvera.ssm.repository.flashbios.FlashBiosProgressStatusRepository;
import com.velvera.ssm.repository.flashbios.impl.FlashBiosProgressStatusRepositoryImpl;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.SystemSupportImpl;
import com.velvera.ssm.sysinfo.hostinterface.ProxyRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.AccountCredentialValidator;
import com.velvera.ssm.sysinfo.hostinterface.credential.FileAccountCredentialProvider;
import com.velvera.ssm.sysinfo.hostinterface.credential.GetMemoryAccountCredentialProvider;
import com.velvera.ssm.usecase.flashbios.FlashBiosInteractor;
import com.velvera.ssm.usecase.flashbios.impl.IBFlashBiosInteractorImpl;

/**
 * Builds the BIOS-flash interactor and its progress repository for the health shell. Three
 * credential providers are built each around the previous one: a bootstrap IPMI provider, a
 * file-backed provider and a memory provider. The outermost, memory-backed provider goes to
 * IBFlashBiosInteractorImpl together with the FlashBIOSFactory and RoTDetector instances.
 */
public class HealthShellHelper {
    public static FlashBiosInteractor genFlashBiosInteractor() {
        ISysInfoSupport aSysInfoSupport = new SystemSupportImpl();
        // The file and memory providers share this one validator, which is built from the Redfish
        // host-interface provider and a fresh SystemSupportImpl.
        AccountCredentialValidator validator = new AccountCredentialValidator(ProxyRedfishHostInterfaceProvider.getInstance(), aSysInfoSupport);

        final IBMCCredentialProvider credentialProvider = new BootstrapAccountCredentialProvider(new IPMICommandCreator());
        final IBMCCredentialProvider fileCredentialProvider = new FileAccountCredentialProvider(credentialProvider, validator);
        // The construction order sets the nesting. The interactor receives the memory provider,
        // which holds the file provider, which holds the IPMI bootstrap provider.
        final IBMCCredentialProvider memoryCredentialProvider = new GetMemoryAccountCredentialProvider(fileCredentialProvider, validator);

        return new IBFlashBiosInteractorImpl(memoryCredentialProvider, FlashBIOSFactory.get(), RoTDetector.get());
    }

    public static FlashBiosProgressStatusRepository genFlashBiosProgressStatusRepositoryImpl() {
        // Each call creates a new repository instance.
        return new FlashBiosProgressStatusRepositoryImpl();
    }
}
