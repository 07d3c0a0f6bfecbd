/*
 * Reports the boot mode as a string by running platform commands. On Linux the parsed output of
 * CheckBootModeCmd is returned directly; on Windows BcdEditCmd is tried first, and DetectEfiCmd
 * runs only when it yields the unknown marker.
 */
package com.velvera.ssm.sysinfo.util;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CheckBootModeCmd;
import com.velvera.ssm.sysinfo.command.windows.impl.BcdEditCmd;
import com.velvera.ssm.sysinfo.command.windows.impl.DetectEfiCmd;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootModeUtil {

    private BootModeUtil() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(BootModeUtil.class);
    
    public static String getBootModeOnLinux() {
        ICommand uefiCmd = new CheckBootModeCmd();
        return (String) uefiCmd.parse(uefiCmd.execute());
    }

    public static String getBootModeOnWindows() {
        try{
            ICommand bcdEditCmd = new BcdEditCmd();
            String bootMode = (String)bcdEditCmd.parse(bcdEditCmd.execute());
            // The marker " (Unknown)", leading space included, is compared exactly; it is also
            // what is returned when either Windows command raises SysInfoRuntimeException.
            if(!bootMode.equals(" (Unknown)")) {
                return bootMode;
            }
            ICommand detectEfiCmd = new DetectEfiCmd();
            return (String) detectEfiCmd.parse(detectEfiCmd.execute());
        } catch (SysInfoRuntimeException e) {
            LOGGER.error("", e);
        }
        
        return " (Unknown)";
    }
}
