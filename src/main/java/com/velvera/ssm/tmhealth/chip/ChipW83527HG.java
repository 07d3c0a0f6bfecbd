/*
 * Takes the temperature from the W83627DHG logic. For items named as peripheral on certain boards,
 * it also switches the unrestricted-fan flag from that reading. The flag is set at 35 or below and
 * cleared at 40 or above.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipW83527HG extends ChipW83627DHG {

    private static Logger logger = LoggerFactory.getLogger(ChipW83527HG.class);

    private boolean isTempFanCase(IMonitorItemObject aObj) {
        String name = aObj.getName();
        // Lowercasing with Locale.ENGLISH keeps the "peripheral" match independent of the default
        // locale.
        if ( name != null && name.toLowerCase(Locale.ENGLISH).contains("peripheral")) {
            String modelName = HWFactory.getNativeMBModel();
            if (modelName.contains("X10SBA")) {
                return true;
            }
            String baordid = HWFactory.getBoardID();
            // The board ID is checked only when the model name does not already match.
            if ("081615D9".equals(baordid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        int reading = super.getTemperatureReading(aObj);

        logger.debug("Read {} reading = {}", aObj.getName(), reading);
        if (isTempFanCase(aObj)) {
            // Readings from 36 to 39 leave the flag unchanged, which gives the switch a hysteresis
            // band.
            if (reading <= 35) {
                setUnrestrictedFan(Boolean.TRUE);
            } else if (reading >= 40) {
                setUnrestrictedFan(Boolean.FALSE);
            }
        }
        return reading;
    }
}
