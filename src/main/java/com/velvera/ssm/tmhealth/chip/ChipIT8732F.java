/*
 * Converts an IT8732F raw voltage byte by voltage function: each case multiplies the raw value by
 * 10.9, and every case except VCCP also multiplies by a ratio and divides by 10, truncating to an
 * int. Unknown functions are logged and return 0. For example, VCCP raw 100 gives 1090 and P5V raw
 * 100 gives 2725.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

public class ChipIT8732F extends AbstractChipITS {
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        int cookedData = 0;
        switch (VoltageEnum.parseString(aVoltFunction)) {
            case P5V:
                cookedData = (int) (aRawReading * 10.9 * 25 / 10);
                break;
            case P5VSB:
                cookedData = (int) (aRawReading * 10.9 * 27.8 / 10);
                break;
            case P12V:
                cookedData = (int) (aRawReading * 10.9 * 66 / 10);
                break;
            case P33V:
                cookedData = (int) (aRawReading * 10.9 * 16.49 / 10);
                break;
            case VCCP:
                cookedData = (int) (aRawReading * 10.9);
                break;
            default:
                logger.error("Don't support {} currently.", aVoltFunction);
        }
        return cookedData;
    }
}
