/*
 * Decides, per monitor item, whether the CPU temperature should be shown as thermal text, caching
 * each answer by item key. Only the item at slave 0x01, offset 0x50 on the motherboard's core-temp
 * chip can qualify. The decision reads a configuration value through port I/O, then reads control,
 * critical and hysteresis registers into instance fields. getThermalTextValue depends on those
 * fields, so isSupportThermalText must run first, and getTemperatureReading keeps that order.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChipW83627 extends ChipGenericHealth {
    private static Logger logger = LoggerFactory.getLogger(ChipW83627.class);

    /**
     * Both true and false answers are cached. The port sequence and register reads therefore run
     * at most once per key.
     */
    protected Map<String, Boolean> cacheIsSupportThermalText = new HashMap<>();
    /**
     * This is set only on the path that caches true, which is the only case in which
     * getTemperatureReading reaches getThermalTextValue and unboxes it.
     */
    private Boolean mLinearFanSpeedCtrl = null;
    private byte mTControl;
    private byte mTCritical;
    private byte mTCriticalHys;    

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        int coreTempChipCode;

        logger.debug("cacheIsSupportThermalText= {}", cacheIsSupportThermalText);
        // A cached false is returned here as well.
        if (cacheIsSupportThermalText.get(aObj.getKey()) != null) {
            return cacheIsSupportThermalText.get(aObj.getKey());
        }

        coreTempChipCode = aObj.getChip().getMotherboardObject().getCoreTempChipCode();

        // An item that is not on the core-temp chip is cached as unsupported without touching any
        // port.
        if (coreTempChipCode != aObj.getChipCode()) {
            cacheIsSupportThermalText.put(aObj.getKey(), false);
            return cacheIsSupportThermalText.get(aObj.getKey());
        }

        //CPU Temperature / FAN Control
        if (aObj.getSlave() == 0x01 && aObj.getOffset() == 0x50)
        {
            // Read LDN 0x0C : Reg. 0xE1
            byte[] rawreading = {0x00};
            // && stops at the first failed port access, which also skips the final 0xAA write.
            // Each write selects what the next one addresses, so the order must stay as written.
            if (HWFactory.setDataByte((byte) 0x04, (byte) 0x2E, (byte) 0x00, (byte) 0x87) &&
                HWFactory.setDataByte((byte) 0x04, (byte) 0x2E, (byte) 0x00, (byte) 0x87) &&
                HWFactory.setDataByte((byte) 0x04, (byte) 0x2E, (byte) 0x00, (byte) 0x07) &&
                HWFactory.setDataByte((byte) 0x04, (byte) 0x2F, (byte) 0x00, (byte) 0x0C) &&
                HWFactory.setDataByte((byte) 0x04, (byte) 0x2E, (byte) 0x00, (byte) 0xE1) &&
                HWFactory.getDataByte((byte) 0x04, (byte) 0x2F, (byte) 0x00, rawreading ) &&
                HWFactory.setDataByte((byte) 0x04, (byte) 0x2E, (byte) 0x00, (byte) 0xAA))
            {
                // Any value other than 0x64 falls through to the false result.
                if (rawreading[0] == 0x64)
                {
                    // Read slave 0x04, reg 0x5F for Thermal Technology Ctrl
                    byte tempTControl = getRawReading( aObj.getSource(), (byte) 0x02, (byte) 0x04, (byte) 0x5F);
                    // A control register reading of 0xFF ends the check and caches false. The
                    // other fields are left unchanged in that case.
                    if (tempTControl != (byte) 0xFF)
                    {
                        mTControl = tempTControl;

                        // Read slave 0x01, reg 0x55 for Critial Temperature
                        mTCritical = getRawReading( aObj.getSource(), (byte) 0x02, (byte) 0x01, (byte) 0x55);

                        // Read slave 0x01, reg 0x53 for Hysteresis Register
                        mTCriticalHys = getRawReading( aObj.getSource(), (byte) 0x02, (byte) 0x01, (byte) 0x53);

                        // The bytes are promoted to int before subtracting. For example, critical
                        // 90 with hysteresis 85 differs by 5 and selects the offset-based bands.
                        // Critical 90 with hysteresis 80 selects the linear bands.
                        if (( mTCritical - mTCriticalHys) == 5 )
                            mLinearFanSpeedCtrl = false;
                        else
                            mLinearFanSpeedCtrl = true;

                        logger.debug("is support thermal text= true;(mLinearFanSpeedCtrl={},mTCritical={},mTCriticalHys={})",
                                mLinearFanSpeedCtrl, mTCritical, mTCriticalHys);
                        cacheIsSupportThermalText.put(aObj.getKey(), true);
                        return cacheIsSupportThermalText.get(aObj.getKey());
                    }
                }
            }
            else
            { 
                logger.debug("Warning! Cat not read LDN 0x0C Reg. 0xE1 to tell if it needs to display CPU thermal text."); 
            }

            logger.debug("is support thermal text= false");
        }

        // This is reached for every other item and for every failed or rejected check above.
        cacheIsSupportThermalText.put(aObj.getKey(), false);
        return cacheIsSupportThermalText.get(aObj.getKey());
    }

    protected int getThermalTextValue(IMonitorItemObject aObj) throws ChipException {
        byte rawReading;
        int highRawReading;

        rawReading = getRawReading(aObj.getSource(), aObj.getBusType(),
                aObj.getSlave(), (byte) aObj.getOffset());

        // rawReading is a signed byte, so bit 7 set means a negative value. Negative values, 0x7F
        // and 0 all give NA.
        if ((rawReading == 0x7F) || ((rawReading & 0x80) == 0x80) || rawReading == 0x00) {
            return ThermalTextEnum.NA.getIndex();
        }

        highRawReading = getTemperatureHighLimit(aObj);

        if (logger.isTraceEnabled()) {
            logger.trace("mLinearFanSpeedCtrl={}", mLinearFanSpeedCtrl);
            logger.trace("mTControl={}", mTControl);
            logger.trace("mTCritical={}", mTCritical);
            logger.trace("mTCriticalHys={}", mTCriticalHys);
            logger.trace("rawReading={}", rawReading);
            logger.trace("highRawReading={}", highRawReading);
        }

        // The signed raw byte is compared with the int limit. A reading above the limit is
        // OVERHEAT no matter which band mode is active.
        if (rawReading > highRawReading) { //above high limit:overheat
            return ThermalTextEnum.OVERHEAT.getIndex();
        }

        //mLinearFanSpeedCtrl == true
        if ( mLinearFanSpeedCtrl ) {
            // In linear mode, 70 or below gives LOW, 71 to 85 gives MEDIUM, and anything else up
            // to the limit gives HIGH.
            if (rawReading <= 70) { //<= 70C:Low
                return ThermalTextEnum.LOW.getIndex();
            } else if (rawReading > 70 && rawReading <= 85) { //70C-85C:Medium
                return ThermalTextEnum.MEDIUM.getIndex();
            } else
                return ThermalTextEnum.HIGH.getIndex();
        } else {    // mLinearFanSpeedCtrl == false
            // For example, mTControl 20 gives 100-20-10 = 70. Then 70 or below gives LOW, 71 to 80
            // gives MEDIUM, and above 80 gives HIGH.
            if (rawReading <= (100 - mTControl - 10)) {
                return ThermalTextEnum.LOW.getIndex();
            } else if ( (rawReading > (100 - mTControl - 10)) && (rawReading <= (100 - mTControl)) )
                return ThermalTextEnum.MEDIUM.getIndex();
            else
                return ThermalTextEnum.HIGH.getIndex();
        }
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        // CPU Temperature
        if (isSupportThermalText(aObj) && aObj.getOffset()==0x50 && aObj.getSlave()==0x01) {
            // isSupportThermalText is evaluated first in the condition, so the fields that
            // getThermalTextValue reads have already been loaded.
            return getThermalTextValue(aObj);

        } else {
            return super.getTemperatureReading(aObj);
        }
    }
}
