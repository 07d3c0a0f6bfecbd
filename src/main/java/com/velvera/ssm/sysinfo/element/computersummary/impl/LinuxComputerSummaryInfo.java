/*
 * Returns the Linux computer summary from ComputerSummaryInfo, built from the injected factory and
 * support objects, and falls back to the dmidecode-based DmiComputerSummaryInfo only when that
 * returns no rows.
 */
package com.velvera.ssm.sysinfo.element.computersummary.impl;

import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the computer summary data model.
 * 
 */
public class LinuxComputerSummaryInfo extends AbstractComputerSummaryInfo {
    private static Logger logger = LoggerFactory.getLogger(LinuxComputerSummaryInfo.class);

    /**
     * Stores the collaborators in inherited fields, from which getRecords passes them to
     * ComputerSummaryInfo.
     */
    public LinuxComputerSummaryInfo(IElementInfoFactory aElementFactory, ISysInfoSupport aSysInfoSupport) {
        mElementFactory = aElementFactory;
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        String[][] result = new ComputerSummaryInfo(mElementFactory, mSysInfoSupport).getRecords();

        // fall back to dmidecode when nothing was found
        if (0 == result.length) {
            result = new DmiComputerSummaryInfo().getRecords();
        }

        logger.debug("{} computer summary found.", result.length);
        return result;
    }
}
