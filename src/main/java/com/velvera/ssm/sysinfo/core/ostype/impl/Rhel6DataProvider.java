/*
 * Lists physical disk names from three command outputs: the HAL and CD-ROM names used elsewhere,
 * plus iSCSI by-path names. Each output is parsed into a list of names and handed to a RHEL
 * enumerator, which is asked for the result last.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.command.impl.HalDiskNameCmd;
import com.velvera.ssm.sysinfo.command.impl.LsiScsidiskByPathCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.EnumRhelDiskName;

import java.util.List;

/**
 * Resolve the comflict physical disk name from OS 
 *
 */
public class Rhel6DataProvider extends AbstractOsDataProvider {

    public List<String> enumLinuxDiskName() {
        ICommand halCmd=new HalDiskNameCmd();
        ICommand cdromCmd=new CatCdromInfoCmd();
        ICommand iscsiCmd=new LsiScsidiskByPathCmd();
        IEnumLinuxDiskName enumDisk=new EnumRhelDiskName();
        enumDisk.setHalDiskNames((List<String>)halCmd.parse(halCmd.execute()));
        enumDisk.setCdromDiskNames((List<String>)cdromCmd.parse(cdromCmd.execute()));
        // The iSCSI list is the third source here; all three setters run before
        // getPhysicalDiskNames is called.
        enumDisk.setIScsiNames((List<String>) iscsiCmd.parse(iscsiCmd.execute()));
        return enumDisk.getPhysicalDiskNames();
    }
}
