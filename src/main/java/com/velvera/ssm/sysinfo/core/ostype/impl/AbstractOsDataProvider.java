/*
 * Base for the OS-specific data providers: it turns command output that was captured elsewhere
 * into disk drive and network adapter objects, and leaves disk name enumeration to subclasses.
 * Neither method executes a command; callers pass the text in, and each method hands it to a
 * command object's parse.
 */
package com.velvera.ssm.sysinfo.core.ostype.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.FdiskLCmd;
import com.velvera.ssm.sysinfo.command.impl.IpAddrCmd;
import com.velvera.ssm.sysinfo.core.ostype.IOSDataProvider;
import com.velvera.ssm.sysinfo.element.diskdrive.impl.DiskDrive;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract platform data provider
 *
 */
public abstract class AbstractOsDataProvider implements IOSDataProvider {
    private static Logger logger=LoggerFactory.getLogger(AbstractOsDataProvider.class);

    /**
     * The matched names are set on the command before parse, so parsing can use them; if none are
     * given, the varargs array is empty rather than null.
     */
    public List<DiskDrive> getDiskDriver(String aFdiskContent,String... aMatchedNames) {
        ICommand cmd=new FdiskLCmd();
        cmd.setArgument(aMatchedNames);
        List<DiskDrive> list=(List<DiskDrive>) cmd.parse(aFdiskContent);
        return list;
    }

    public Map<String, NetworkAdapter> getNetworkAdapters(String aSourceContent) {
        IpAddrCmd cmd=new IpAddrCmd();
        try{
            // A null or empty parse result, or any exception (logged as a warning), falls through
            // to the immutable empty map, so callers never receive null.
            Map<String,NetworkAdapter> ret=(Map<String, NetworkAdapter>) cmd.parse(aSourceContent);
            if(null!=ret && !ret.isEmpty()){
                return ret;
            }
        }catch(Exception e){
            logger.warn("Fetch network adapter info with {} failed: {}",cmd.getClass().getName(),e.getMessage());
        }
        return Collections.emptyMap();
    }  
}
