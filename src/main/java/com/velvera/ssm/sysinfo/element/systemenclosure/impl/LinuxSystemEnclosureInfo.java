package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxSystemEnclosureInfo extends AbstractSystemEnclosureInfo {
    private static Logger logger = LoggerFactory.getLogger(LinuxSystemEnclosureInfo.class);

    /**
     * Constructor method
     * @param aSysInfoSupport - Obtain information from different implementations.
     */
    public LinuxSystemEnclosureInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    /**
    * 1. System info support
    * 2. Linux Command(dmidecode), used when the first source finds nothing
    */
    public String[][] getRecords() {
        // dmidecode runs only when this source finds no chassis. Creating DmiSystemEnclosureInfo
        // executes the command, so it must stay inside the branch.
        String[][] result = new SystemEnclosureInfo(mSysInfoSupport).getRecords();
        if (result.length == 0) {
            result = new DmiSystemEnclosureInfo().getRecords();
        }

        logger.debug("{} chassis found.", result.length);
        return result;
    }

}
