package com.velvera.ssm.sysinfo.element.portconnector.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation is responsible to provide information about port connector of the Linux platform. <br>
 * It uses {@link PortConnectorInfo}, and {@link DmiPortConnectorInfo} get the port connector information.
 * 
 */
public class LinuxPortConnectorInfo extends AbstractPortConnectorInfo {

    private Logger logger = LoggerFactory.getLogger(LinuxPortConnectorInfo.class);

    /**
     * @see LinuxPortConnectorInfo
     */
    public LinuxPortConnectorInfo(ISysInfoSupport aSysInfoSupport) {
        super();
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        // The primary source is tried first. dmidecode is used only when it yields zero rows, not
        // when it yields some.
        String[][] _result = new PortConnectorInfo(mSysInfoSupport).getRecords();
        if (0 == _result.length) {
            // This builds a new parser, so dmidecode runs again on every call that falls back.
            _result = new DmiPortConnectorInfo().getRecords();
        }

        logger.debug("{} port connector found.", _result.length);
        return _result;
    }
}
