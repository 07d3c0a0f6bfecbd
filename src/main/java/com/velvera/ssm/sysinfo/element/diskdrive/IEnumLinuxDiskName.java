/*
 * Contract for one Linux family's disk name logic. The set methods take the name lists gathered
 * from each tool, and getPhysicalDiskNames returns the names worked out from those lists.
 */
package com.velvera.ssm.sysinfo.element.diskdrive;

import java.util.List;

/**
 * Works out the physical disk names of one Linux family from the name lists of several tools.
 */
public interface IEnumLinuxDiskName {
    List<String> getPhysicalDiskNames();

    void setHalDiskNames(List<String> aHalDiskNames);

    void setCdromDiskNames(List<String> aCdromDiskNames);

    void setHwinfoDiskNames(List<String> aHwinfoDiskNames);

    void setUenumDiskNames(List<String> aUenumDiskNames);

    void setLsdiskBypathNIdNames(List<String> aLsByPathDiskNames);

    void setIScsiNames(List<String> aIScsiDiskNames);
}
