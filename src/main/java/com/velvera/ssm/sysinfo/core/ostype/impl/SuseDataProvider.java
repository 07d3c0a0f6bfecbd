/*
 * Lists physical disk names on SUSE from HAL, CD-ROM and hwinfo command outputs, using a
 * SUSE-specific enumerator. Each command runs and its output is parsed into a list before being
 * set, and the enumerator computes the result last.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.command.impl.HalDiskNameCmd;
import com.velvera.ssm.sysinfo.command.impl.HwinfoCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.EnumSuseDiskName;

import java.util.List;

/**
 * Resolve the comflict physical disk name from OS 
 *
 */
public class SuseDataProvider extends AbstractOsDataProvider {

    public List<String> enumLinuxDiskName() {

        ICommand halCmd=new HalDiskNameCmd();
        ICommand cdromCmd=new CatCdromInfoCmd();
        ICommand hwinfoCmd=new HwinfoCmd();
        IEnumLinuxDiskName enumDisk=new EnumSuseDiskName();
        enumDisk.setHalDiskNames((List<String>)halCmd.parse(halCmd.execute()));
        enumDisk.setCdromDiskNames((List<String>)cdromCmd.parse(cdromCmd.execute()));
        // The hwinfo list is the source specific to this provider; all three are set before the
        // result is requested.
        enumDisk.setHwinfoDiskNames((List<String>)hwinfoCmd.parse(hwinfoCmd.execute()));
        return enumDisk.getPhysicalDiskNames();
    }
}
