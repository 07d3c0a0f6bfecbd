/*
 * Lists physical disk names by running two commands, parsing each output into a list of names, and
 * giving both lists to a RHEL disk-name enumerator that produces the final list.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.command.impl.HalDiskNameCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.EnumRhelDiskName;

import java.util.List;

/**
 * Resolve the comflict physical disk name from OS 
 *
 */
public class Rhel5DataProvider extends AbstractOsDataProvider {

    public List<String> enumLinuxDiskName() {
        ICommand halCmd=new HalDiskNameCmd();
        ICommand cdromCmd=new CatCdromInfoCmd();
        IEnumLinuxDiskName enumDisk=new EnumRhelDiskName();
        // Each command is executed and its output parsed in one statement; the enumerator is
        // filled with every source first and asked for the result only at the end.
        enumDisk.setHalDiskNames((List<String>)halCmd.parse(halCmd.execute()));
        enumDisk.setCdromDiskNames((List<String>)cdromCmd.parse(cdromCmd.execute()));        
        return enumDisk.getPhysicalDiskNames();
    }

}
