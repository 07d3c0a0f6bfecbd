/*
 * Recovery listener that logs the SEL record count from IpmiUtil, adds a SMART-check recovery
 * entry for the given disk index, then logs the size of the list that call returns.
 */
package com.velvera.ssm.agent.plugin.smarthd;

import com.velvera.ipmi.SELRecord;
import com.velvera.ssm.ipmi.IpmiUtil;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogRecoveryToBMCListener implements ILogListener {
    private static Logger logger = LoggerFactory.getLogger(LogRecoveryToBMCListener.class);

    @Override
    public void log(int aHDDIndex) throws Exception {
        logger.info("Total number of bmc logs is {}", IpmiUtil.getSelRecords().size());
        ArrayList<SELRecord> list = IpmiUtil.addSMARTCheckRecoveryToSelRecord(aHDDIndex);
        logger.info("Total number of bmc logs is {}", list.size());
    }
}
