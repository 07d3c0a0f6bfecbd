/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.util;

import com.velvera.ssm.ipmi.Ipv6Data;
import com.velvera.ssm.ipmi.SsmIPMI;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPv6DataHelper {
    private static final Logger logger = LoggerFactory.getLogger(IPv6DataHelper.class);

    private IPv6DataHelper() {
    }

    /** The BMC's IPv6 addresses, empty when they cannot be read. */
    public static List<Ipv6Data> retieveIPv6Datas(SsmIPMI aSsmIpmi) {
        try {
            return aSsmIpmi.getIPv6s();
        } catch (Exception e) {
            logger.warn("Cannot read the BMC IPv6 addresses: {}", e.getMessage());
            return Collections.emptyList();
        }
    }
}
