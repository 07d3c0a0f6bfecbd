/*
 * Supplies a PCH temperature only through an IPMI OEM command, failing when IPMI is unavailable,
 * and reports a fixed high limit of 95.
 */
package com.velvera.ssm.tmhealth.chip;

import com.sun.jna.Native;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipPCH_IPMI extends AbstractChipGPU {

    private static Logger logger = LoggerFactory.getLogger(ChipPCH_IPMI.class);

    protected static final String TEMP_OEM_CMD = "30 95";

    /**
     * Takes the first data byte of the OEM command's reply as the temperature, so a byte of 0x2D
     * gives 45. A nonzero completion code throws, with the returned data as text.
     */
    protected int getTempReadingByIPMI(IMonitorItemObject aObj) throws ChipException {
        SsmIPMI ssmipmi = new SsmIPMI();
        IPMIMessage ipmiMessage = ssmipmi.sendOEMCommand(TEMP_OEM_CMD);

        if (0 != ipmiMessage.completionCode) {
            throw new ChipException("Get temperature reading failed by command " + TEMP_OEM_CMD + ", msg=" + Native.toString(ipmiMessage.data));
        }

        logger.debug("getTempReadingByIPMI cmd={}, datalength={}, data[0]={}", TEMP_OEM_CMD, ipmiMessage.data.length, ipmiMessage.data[0]);

        // 0xFF means the PCH is not present on the server
        if (-1 == ipmiMessage.data[0]) {
            throw new ChipException("The PCH temperature doesn't exist.");
        }

        // Masking keeps bytes from 0x80 through 0xFE positive; 0x80, for example, becomes 128.
        return ipmiMessage.data[0] & 0xFF;
    }

	@Override
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        if (isSupportIPMI()) {
            return getTempReadingByIPMI(aObj);
        } else {
           throw new ChipException("Only support with IPMI.");
       }
	}

	@Override
	public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
		return 95;
	}
	

}
