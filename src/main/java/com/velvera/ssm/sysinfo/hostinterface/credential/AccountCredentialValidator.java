/*
 * Tests a BMC credential by reading the Redfish chassis resource with it. The host interface comes
 * from the injected provider, using the SMBIOS data of the injected system-info support. The
 * credential counts as valid only when a chassis can be read and its id is "1". A missing host
 * interface or any failure yields false rather than an exception.
 */
package com.velvera.ssm.sysinfo.hostinterface.credential;

import com.intel.podm.client.resources.redfish.ChassisResource;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.common.net.HttpURIBuilder;
import com.velvera.ssm.redfish.chassis.ChassisResourceController;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.hostinterface.IRedfishHostInterfaceProvider;
import com.velvera.ssm.sysinfo.hostinterface.RedfishHostInterface;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountCredentialValidator {
    private static Logger logger = LoggerFactory.getLogger(AccountCredentialValidator.class);
    private IRedfishHostInterfaceProvider hostInterfaceProvider;
    private ISysInfoSupport mSysInfoSupport;

    public AccountCredentialValidator(IRedfishHostInterfaceProvider hostInterfaceProvider, ISysInfoSupport aSysInfoSupport) {
        this.hostInterfaceProvider = hostInterfaceProvider;
        this.mSysInfoSupport = aSysInfoSupport;
    }

    public boolean isValidCredential(BMCCredential credential) {
        // When the injected provider is the proxy one, this call itself sends a service-root
        // request before the chassis request below.
        Optional<RedfishHostInterface> hostInterfaceOpt = hostInterfaceProvider.getHostInterface(mSysInfoSupport.getSmBiosProvider());
        if (!hostInterfaceOpt.isPresent()) {
            return false;
        }
        try {
            // A controller of its own, not the process-wide one, so that this credential is the one sent.
            ChassisResourceController resourceController = new ChassisResourceController();
            resourceController.setRootService(HttpURIBuilder.custom()
                            .withHost(hostInterfaceOpt.get().getAddress())
                            .withPort(hostInterfaceOpt.get().getPort())
                            .build())
                    .setUsername(credential.getUsername())
                    .setPassword(credential.getPassword());
            ChassisResource chassis = resourceController.getChassisResource();
            // A null chassis or id throws here and lands in the catch below, so it is rejected
            // like any id other than "1".
            return chassis.getId().equals("1");
        } catch (Exception ex) {
            logger.warn("Falied to valid credential. ", ex);
            return false;
        }
    }
}
