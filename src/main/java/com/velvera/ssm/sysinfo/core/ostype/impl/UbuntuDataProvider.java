/*
 * Lists physical disk names on Ubuntu with udisk output as the main source. A by-path/by-id
 * listing is used only when udisk yields nothing. CD-ROM names and the udisk list are always given
 * to the Ubuntu enumerator, which computes the result.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.command.impl.LsdiskByPathAndIdCmd;
import com.velvera.ssm.sysinfo.command.impl.UdiskEnumCmd;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.EnumUbuntuDiskName;

import java.util.List;

/**
 * Resolve the comflict physical disk name from OS 
 *
 */
public class UbuntuDataProvider extends AbstractOsDataProvider {

    public List<String> enumLinuxDiskName() {
        ICommand udiskCmd=new UdiskEnumCmd();
        ICommand cdromCmd=new CatCdromInfoCmd();
        ICommand lsdiskCmd=new LsdiskByPathAndIdCmd();
        // The udisk command runs first because its item count decides whether the fallback command
        // runs at all.
        List<String> udiskItems=(List<String>)udiskCmd.parse(udiskCmd.execute()); 
        IEnumLinuxDiskName enumDisk=new EnumUbuntuDiskName();
        // The fallback is taken only for an empty list. For example, zero udisk items runs the ls
        // command and sets its names. Three items skip that command entirely.
        if(0==udiskItems.size()){
            enumDisk.setLsdiskBypathNIdNames((List<String>)lsdiskCmd.parse(lsdiskCmd.execute()));
        }
        enumDisk.setCdromDiskNames((List<String>)cdromCmd.parse(cdromCmd.execute())); 
        // Set even when empty, so the enumerator always receives a udisk list alongside any
        // fallback names.
        enumDisk.setUenumDiskNames(udiskItems);
        return enumDisk.getPhysicalDiskNames();
    }

}
