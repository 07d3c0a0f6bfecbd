/*
 * Adds IT8720F voltage formulas per function and, for one temperature sensor, reports a thermal
 * text level instead of a temperature. isSupportThermalText decides once per item key whether a
 * sensor qualifies; when one does, it loads the chip's control, critical and hysteresis registers
 * into fields. getTemperatureReading calls it first and then uses those fields to sort the raw
 * reading into NA, LOW, MEDIUM, HIGH or OVERHEAT. The fields are shared by all items on the
 * instance and are set only on a qualifying check.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import java.util.HashMap;
import java.util.Map;

public class ChipIT8720F extends AbstractChipITS {
    /**
     * Each key is evaluated once; after that the registers are not read again for it.
     */
    private Map<String, Boolean> cacheIsSupportThermalText = new HashMap<String, Boolean>();
    /**
     * Stays null until a qualifying sensor is found; getTemperatureReading unboxes it only after
     * isSupportThermalText has returned true.
     */
    private Boolean mLinearFanSpeedCtrl = null;
    private byte mTControl;
    private byte mTCritical;
    private byte mTCriticalHys;

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        int cookedData = 0;
        // The int product is divided by a double and truncated, e.g. P5V raw 100 gives about 2688;
        // VCCP and P33V raw 0x20 gives 512, and unknown functions are logged and return 0.
        switch (VoltageEnum.parseString(aVoltFunction)) {
            case P5V:
                cookedData = (int) (aRawReading * 16 / 0.5952380952380952);
                break;
            case P12V:
                cookedData = (int) (aRawReading * 16 / 0.24937655860349126);
                break;
            case VCCP:
            case P33V:
                if (aRawReading <= 0x1F) {
                    // Raw readings up to 0x1F are reported as 0V.
                    cookedData = 0;
                } else {
                    cookedData = aRawReading * 16;
                }
                break;
            default:
                logger.error("Don't support {} currently.", aVoltFunction);
        }
        return cookedData;
    }

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        if (cacheIsSupportThermalText.get(aObj.getKey()) != null) {
            return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
        }
        // Only the chip chosen as the board's core-temperature chip can show thermal text.
        int coreTempChipCode = aObj.getChip().getMotherboardObject().getCoreTempChipCode();
        if (coreTempChipCode != aObj.getChipCode()) {
            cacheIsSupportThermalText.put(aObj.getKey(), false);
            return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
        }

        // Only the sensor at offset 0x2B supports thermal text.
        if (aObj.getOffset() != 0x2B) {
            cacheIsSupportThermalText.put(aObj.getKey(), false);
            return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
        }
        // These registers are always read on bus type 0x02 and slave 0, whatever the item's bus;
        // 0xFF at 0x97 marks no support. The control is linear unless critical minus hysteresis
        // equals 5 in signed byte arithmetic, e.g. 90 and 85 select the table based on mTControl.
        byte tempTControl = getRawReading(aObj.getSource(), (byte) 0x02, 0, (byte) 0x97);
        if (tempTControl != (byte) 0xFF) {
            mTControl = tempTControl;
            mTCritical = getRawReading(aObj.getSource(), (byte) 0x02, 0, (byte) 0x44);
            mTCriticalHys = getRawReading(aObj.getSource(), (byte) 0x02, 0, (byte) 0x45);
            if (mTCritical - mTCriticalHys == 5) {
                mLinearFanSpeedCtrl = false;
            } else {
                mLinearFanSpeedCtrl = true;
            }
            cacheIsSupportThermalText.put(aObj.getKey(), true);
            return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
        } else {
            cacheIsSupportThermalText.put(aObj.getKey(), false);
            return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
        }
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        if (isSupportThermalText(aObj) && aObj.getOffset() == 0x2B) {
            byte rawReading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
            // 0x7F, 0x80 (-128) and 0 mean no valid reading, and the byte is compared as signed.
            if (rawReading == 0x7F || rawReading == -128 || rawReading == 0) {
                return ThermalTextEnum.NA.getIndex();
            } else {
                // The raw byte is compared with the converted high limit, and anything above it is
                // OVERHEAT regardless of the fan mode.
                int highRawReading = getTemperatureHighLimit(aObj);
                if (rawReading > highRawReading) {
                    return ThermalTextEnum.OVERHEAT.getIndex();
                }
                // Linear mode uses fixed cut-offs: up to 70 is LOW, 71 to 85 is MEDIUM, above that
                // is HIGH.
                if (mLinearFanSpeedCtrl) {
                    if (rawReading <= (70)) {
                        return ThermalTextEnum.LOW.getIndex();
                    } else if (rawReading > (70) && rawReading <= (85)) {
                        return ThermalTextEnum.MEDIUM.getIndex();
                    } else {
                        return ThermalTextEnum.HIGH.getIndex();
                    }
                } else {
                    // Otherwise the bands follow the control register, e.g. mTControl 20 gives LOW
                    // up to 70, MEDIUM from 71 to 80 and HIGH above 80.
                    if (rawReading <= (100 - mTControl - 10)) {
                        return ThermalTextEnum.LOW.getIndex();
                    } else if (rawReading > (100 - mTControl - 10) && rawReading <= (100 - mTControl)) {
                        return ThermalTextEnum.MEDIUM.getIndex();
                    } else {
                        return ThermalTextEnum.HIGH.getIndex();
                    }
                }
            }
        } else {
            // Other offsets, and sensors that do not qualify, get the ordinary numeric temperature
            // from the parent class.
            return super.getTemperatureReading(aObj);
        }
    }
}
