package com.velvera.ssm.sysinfo.element.powersupply.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation is responsible to provide information about system power supply of the Linux platform. <br>
 * It uses {@link SysPowerSupplyInfo}, and {@link DmiSysPowerSupplyInfo} get the power supply (sensor) information.
 * 
 */
public class LinuxSysPowerSupplyInfo extends AbstractSysPowerSupplyInfo {

    private static Logger logger = LoggerFactory.getLogger(LinuxSysPowerSupplyInfo.class);

    /**
     * @see LinuxSysPowerSupplyInfo
     */
    public LinuxSysPowerSupplyInfo(ISysInfoSupport aSysInfoSupport) {
        super();
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        // The primary source is tried first. dmidecode is used only when it yields zero rows.
        String[][] _result = new SysPowerSupplyInfo(mSysInfoSupport).getRecords();
        if (0 == _result.length) {
            // This builds a new parser, so dmidecode runs on every call that falls back.
            _result = new DmiSysPowerSupplyInfo().getRecords();
        }

        logger.debug("{} System Power Supply found.", _result.length);
        return _result;
    }

}
