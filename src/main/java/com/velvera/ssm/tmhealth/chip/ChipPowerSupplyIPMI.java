/*
 * Reports power-supply failure through an IPMI OEM command when IPMI is available, and falls back
 * to ChipGPIO's switch reading otherwise. Current, power and fan-divisor queries, and the limit
 * getters for current and power, all throw ChipException, while the cooked-voltage hook returns 0.
 */
package com.velvera.ssm.tmhealth.chip;

import com.sun.jna.Native;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipPowerSupplyIPMI extends ChipGPIO {
    private static Logger logger = LoggerFactory.getLogger(ChipPowerSupplyIPMI.class);

    /**
     * With IPMI, this sends the OEM command "30 92" and returns 2 when the first response byte is
     * 0, otherwise 0. A nonzero completion code throws, with the code in hex and the response data
     * in the message. Without IPMI, items at slave -1 or -2 throw, and every other item uses the
     * GPIO reading.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        if(!isSupportIPMI()) {
            if(aObj.getSlave() == -1 || aObj.getSlave() == -2) {
                throw new ChipException("The sensor is only supported by ipmi.");
            } // The sensor had supported over GPIO
        } else {
            String netFun = "30"; 
           
            String fullCmd = StringUtil.apendStrings(netFun, " 92");
            logger.debug("Get PWS_FAILURE by ipmi oem command {}", fullCmd);
            boolean ret = true;

            try {
                SsmIPMI ssmipmi = new SsmIPMI();
                IPMIMessage ipmiMessage = ssmipmi.sendOEMCommand(fullCmd);
                if(ipmiMessage.completionCode != 0) {
                    String msg = StringUtil.apendStrings("Get PWS_FAILURE failed: ", 
                        Integer.toHexString(ipmiMessage.completionCode), " by command = ", 
                        fullCmd, " , msg=", Native.toString(ipmiMessage.data));
                    throw new ChipException(msg);
                } else {
                    ret = (ipmiMessage.data[0] == 0);
                }

                return (ret ? 2 : 0);

            } catch(ChipException ex) {
                // Rethrown unchanged so the completion-code message is not wrapped again; any
                // other exception, including one from the IPMI call itself, is wrapped with the
                // command text.
                throw ex;
            } catch(Exception ex) {
                throw new ChipException("Get switch reading faied by command = " + fullCmd, ex);
            }
        }
        return super.getSwitchReading(aObj);
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }


    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        return 0;
    }


}
