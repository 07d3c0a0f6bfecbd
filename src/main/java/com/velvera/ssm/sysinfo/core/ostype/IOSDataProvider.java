/*
 * Contract for the distribution-specific readers that OSTypeEnum resolves by family name: Linux
 * disk names, disks read from fdisk output, and network adapters read from source text, keyed by
 * string.
 */
package com.velvera.ssm.sysinfo.core.ostype;

import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;

import java.util.List;
import java.util.Map;

/**
 * Data that is read differently on each Linux distribution.
 */
public interface IOSDataProvider {
    List<String> enumLinuxDiskName();

    List<DiskDrive> getDiskDriver(String aFdiskContent, String... aMatchedNames);

    Map<String, NetworkAdapter> getNetworkAdapters(String aSourceContent);
}
