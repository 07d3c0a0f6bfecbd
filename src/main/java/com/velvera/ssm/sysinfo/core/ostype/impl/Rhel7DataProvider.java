/*
 * Lists physical disk names from by-path/by-id, CD-ROM and iSCSI command outputs instead of the
 * HAL command, all fed into a RHEL enumerator. It also overrides disk drive parsing so that the
 * supplied fdisk text goes through a separate parse strategy, not the command's plain parse.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.command.impl.CatCdromInfoCmd;
import com.velvera.ssm.sysinfo.command.impl.FdiskLCmd;
import com.velvera.ssm.sysinfo.command.impl.LsdiskByPathAndIdCmd;
import com.velvera.ssm.sysinfo.command.impl.LsiScsidiskByPathCmd;
import com.velvera.ssm.sysinfo.command.impl.Rhel7FdiskParser;
import com.velvera.ssm.sysinfo.element.diskdrive.IEnumLinuxDiskName;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.EnumRhelDiskName;

import java.util.List;

/**
 * Resolve the comflict physical disk name from OS 
 *
 */
public class Rhel7DataProvider extends AbstractOsDataProvider {

    public List<String> enumLinuxDiskName() {
        ICommand lsbyPathCmd=new LsdiskByPathAndIdCmd();
        ICommand cdromCmd=new CatCdromInfoCmd();
        ICommand iscsiCmd=new LsiScsidiskByPathCmd();
        IEnumLinuxDiskName enumDisk=new EnumRhelDiskName();
        // Every source list is set on the enumerator before getPhysicalDiskNames is called.
        enumDisk.setCdromDiskNames((List<String>)cdromCmd.parse(cdromCmd.execute()));
        enumDisk.setLsdiskBypathNIdNames((List<String>)lsbyPathCmd.parse(lsbyPathCmd.execute()));
        enumDisk.setIScsiNames((List<String>) iscsiCmd.parse(iscsiCmd.execute()));    
        return enumDisk.getPhysicalDiskNames();
    }

    /**
     * Differs from the base version only in passing a Rhel7FdiskParser to parse. The matched names
     * are set on both the command and the parser, so whichever of them does the matching has them.
     * As in the base version, no command is executed; the text comes from the caller.
     */
    @Override
    public List<DiskDrive> getDiskDriver(String aFdiskContent,String... aMatchedNames) {
        ICommand cmd=new FdiskLCmd();
        cmd.setArgument(aMatchedNames);
        IParseStrategy parser=new Rhel7FdiskParser();
        parser.setArgument(aMatchedNames);
        List<DiskDrive> list=(List<DiskDrive>) cmd.parse(aFdiskContent,parser);
        return list;
    }  
    
}
