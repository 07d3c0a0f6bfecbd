/*
 * Keeps one Redfish resource controller per controller class for the whole process. The first
 * request for a class creates it reflectively and points it at the host interface's address and
 * port, with the given credential and caching turned on. The controller is then published, and
 * later requests return the stored one, ignoring the host interface and credential they pass.
 */
package com.velvera.ssm.sysinfo.hostinterface;

import com.intel.podm.common.utils.Casts;
import com.velvera.ssm.bmc.credential.BMCCredential;
import com.velvera.ssm.common.net.HttpURIBuilder;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.redfish.AbstractResourceController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedfishResourceControllerProvider {
    /**
     * Concurrent map keyed by controller class; nothing here ever removes an entry.
     */
    private static Map<Class<? extends AbstractResourceController<?>>, AbstractResourceController<?>> resourceControllers = new ConcurrentHashMap<>();

    private RedfishResourceControllerProvider() {

    }

    public static <T extends AbstractResourceController<?>> T provide(Class<T> type, RedfishHostInterface hostInterface, BMCCredential credential) {
        // Fast path: a stored controller is returned without touching hostInterface or credential.
        AbstractResourceController<?> controller = resourceControllers.get(type);
        if (controller != null) {
            return Casts.tryCast(controller, type);
        }
        try {
            // Class.newInstance needs an accessible no-argument constructor; otherwise the
            // reflective exceptions caught below are raised.
            T newController = type.newInstance();
            // An instance is stored only once configured. If two threads race, putIfAbsent keeps
            // the first stored instance, and the other thread returns that one.
            newController
                    .setRootService(HttpURIBuilder.custom()
                                .withHost(hostInterface.getAddress())
                                .withPort(hostInterface.getPort())
                                .build())
                    .setUsername(credential.getUsername())
                    .setPassword(credential.getPassword())
                    .setCacheable(true);
            controller = resourceControllers.putIfAbsent(type, newController);
            // putIfAbsent returns the value already stored, or null when this thread's controller
            // was the one stored.
            return (controller != null ? Casts.tryCast(controller, type) : newController);
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflective failures are rethrown unchecked.
            throw new UnhandledException(e);
        }
    }
}
