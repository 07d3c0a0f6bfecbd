/*
 * Returns system slot records from SystemSlotInfo, backed by the given support object. Only when
 * that source yields none does it fall back to DmiSystemSlotInfo, and it logs the final count.
 */
package com.velvera.ssm.sysinfo.element.systemslot.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxSystemSlotInfo extends AbstractSystemSlotInfo {
    private static Logger logger = LoggerFactory.getLogger(LinuxSystemSlotInfo.class);
    
    public LinuxSystemSlotInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    /**
    * 1. System info support
    * 2. Linux Command(dmidecode), used when the first source finds nothing
    */
    public String[][] getRecords() {
        String[][] result = new SystemSlotInfo(mSysInfoSupport).getRecords();
        if (result.length == 0) {
            // The fallback's constructor runs dmidecode itself, so the command runs only on this
            // path.
            result = new DmiSystemSlotInfo().getRecords();
        }

        logger.debug("{} system slot found.", result.length);
        return result;
    }

}
