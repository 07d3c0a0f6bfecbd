/*
 * Reads a GPU temperature and its high limit over IPMI through IpmiUtil's X9 calls, selecting the
 * GPU by the item's slave value; a null reply raises ChipException, whose message names the item's
 * offset, and any other reply goes through Integer.parseInt.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipGPU_X9 extends AbstractChipGPU {
    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        int result = 0;
        String s = IpmiUtil.getGPUX9Temperature(aObj.getSlave());
        if (s == null) {
            throw new ChipException("Get GPU" + aObj.getOffset()
                    + " temperature failed.");
        } else result = Integer.parseInt(s);
        return result;
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj)
            throws ChipException {
        int result = 0;
        String s = IpmiUtil.getGPUX9Threshold(aObj.getSlave());
        if (s == null) {
            throw new ChipException("Get GPU" + aObj.getOffset()
                    + " threshold failed.");
        } else result = Integer.parseInt(s);
        return result;
    }
}
