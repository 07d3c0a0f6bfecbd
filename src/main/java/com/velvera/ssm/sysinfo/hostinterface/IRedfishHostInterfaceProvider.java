/*
 * Declares the single lookup that derives an optional Redfish host interface from an SMBIOS
 * provider.
 */
package com.velvera.ssm.sysinfo.hostinterface;

import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;

import java.util.Optional;

public interface IRedfishHostInterfaceProvider {
    Optional<RedfishHostInterface> getHostInterface(ISmBiosProvider smBiosProvider);
}
