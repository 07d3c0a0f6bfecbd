/*
 * Wraps the SMBIOS-based provider in a process-wide singleton that remembers the last host
 * interface found reachable. Each call re-checks the remembered value with a live request and asks
 * the wrapped provider again only if that check fails. An unreachable result is stored as empty,
 * so the next call repeats the SMBIOS lookup.
 */
package com.velvera.ssm.sysinfo.hostinterface;

import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;

import java.util.Optional;

public class ProxyRedfishHostInterfaceProvider implements IRedfishHostInterfaceProvider {

    private Optional<RedfishHostInterface> redfishHostInterface = Optional.empty();
    private RedfishHostInterfaceProvider redfishHostInterfaceProvider = new RedfishHostInterfaceProvider();

    private ProxyRedfishHostInterfaceProvider() {
    }

    /**
     * JVM class initialisation creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final ProxyRedfishHostInterfaceProvider INSTANCE = new ProxyRedfishHostInterfaceProvider();
    }

    public static ProxyRedfishHostInterfaceProvider getInstance() {
        return ProxyRedfishHostInterfaceProvider.InstanceHolder.INSTANCE;
    }

    @Override
    public Optional<RedfishHostInterface> getHostInterface(ISmBiosProvider smBiosProvider) {
        // Even a remembered interface costs one connection check per call, so a BMC that stops
        // answering is dropped.
        if (isHostInterfaceConnectable(redfishHostInterface)) {
            return redfishHostInterface;
        }
        Optional<RedfishHostInterface> hostInterface = redfishHostInterfaceProvider.getHostInterface(smBiosProvider);
        // Storing empty rather than the unreachable result keeps a dead address from being
        // returned later.
        redfishHostInterface = isHostInterfaceConnectable(hostInterface) ?
                hostInterface : Optional.empty();
        return redfishHostInterface;
    }

    private boolean isHostInterfaceConnectable(Optional<RedfishHostInterface> hostInterface) {
        return hostInterface.isPresent() && RedfishHostInterfaceValidator.isConnectable(hostInterface.get());
    }
}
