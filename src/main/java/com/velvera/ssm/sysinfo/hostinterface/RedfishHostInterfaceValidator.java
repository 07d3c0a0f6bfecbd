/*
 * Checks that a host interface answers by requesting the Redfish service root through the shared
 * root-resource controller. A request failure is logged and reported as not connectable rather
 * than thrown.
 */
package com.velvera.ssm.sysinfo.hostinterface;

import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.redfish.RootResourceController;
import com.velvera.ssm.redfish.exceptions.ResourceRequestException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedfishHostInterfaceValidator {
    private static Logger logger = LoggerFactory.getLogger(RedfishHostInterfaceValidator.class);

    private RedfishHostInterfaceValidator() {
    }

    public static boolean isConnectable(RedfishHostInterface hostInterface) {
        // A fresh BMCCredential is passed. The controller comes from the shared per-class cache,
        // so after the first call the address and credential it uses stay those from that first
        // call.
        RootResourceController resourceController = RedfishResourceControllerProvider.provide(RootResourceController.class, hostInterface, new BMCCredential());
        try {
            // A null service root also counts as not connectable.
            return !(resourceController.getServiceRootResource() == null);
        } catch (ResourceRequestException e) {
            logger.error("Can't connect to {}", hostInterface.getAddress(), e);
            return false;
        }
    }
}
