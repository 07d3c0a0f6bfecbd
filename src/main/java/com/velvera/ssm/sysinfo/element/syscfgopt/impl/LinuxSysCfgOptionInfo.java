package com.velvera.ssm.sysinfo.element.syscfgopt.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxSysCfgOptionInfo extends AbstractSysCfgOptionInfo {
    private static Logger logger = LoggerFactory.getLogger(LinuxSysCfgOptionInfo.class);

    /**
     * Constructor method
     * @param aSysInfoSupport - Obtain information from different implementations.
     */
    public LinuxSysCfgOptionInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    /**
    * 1. System info support
    * 2. Linux Command(dmidecode), used when the first source finds nothing
    */
    public String[][] getRecords() {
        // dmidecode runs only when this source returns zero records. Creating DmiSysCfgOptionInfo
        // executes the command, so it must stay inside the branch.
        String[][] result = new SysCfgOptionInfo(mSysInfoSupport).getRecords();
        if (0 == result.length) {
            result = new DmiSysCfgOptionInfo().getRecords();
        }

        logger.debug("{} System Cfg Options found.", result.length);
        return result;
    }

}
