/*
 * Reads a GPU temperature over IPMI with IpmiUtil.getGPUTemperature, choosing the GPU by the
 * item's offset; a null reply becomes a ChipException and any other reply is parsed as a decimal
 * int. The high limit uses the same call and parsing as the reading, so both return whatever that
 * call gives for that GPU.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipGPU extends AbstractChipGPU {
    private static Logger logger = LoggerFactory.getLogger(ChipGPU.class);

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj)
            throws ChipException {
        short nSource;

        nSource = aObj.getOffset();
        logger.debug("get gpu temp offset={}", nSource);
        String rawReading = IpmiUtil.getGPUTemperature(nSource);
        if (rawReading == null) {
            throw new ChipException("Failed to get GPU" + nSource
                    + " temperature.");
        }
        logger.debug("get gpu temp value={}", rawReading);
        // Integer.parseInt throws the unchecked NumberFormatException for non-numeric text, which
        // is not wrapped in ChipException.
        return Integer.parseInt(rawReading);
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj)
            throws ChipException {
        // The item's own GPU, as for the reading.
        short nSource = aObj.getOffset();
        logger.debug("get gpu high limit offset={}", nSource);
        String rawReading = IpmiUtil.getGPUTemperature(nSource);
        if (rawReading == null) {
            throw new ChipException("Failed to get GPU" + nSource
                    + " threshold.");
        }
        logger.debug("get gpu high limit value={}", rawReading);
        return Integer.parseInt(rawReading);
    }
}
