/*
 * Supplies fixed limits for chips that have no programmed thresholds: every high limit is 10000000
 * and every low limit is 0, so any reading from 0 to 10000000 lies within them. Readings and the
 * remaining INativeChip members are left to subclasses and AbstractChipPower.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

/**
 * Chip model which uses unlimited high or low threshold value
 */
public abstract class UnlimitedThresholdChip extends AbstractChipPower implements INativeChip {
    
    private static final int READING_HIGH_LIMIT = 10000000;
    private static final int READING_LOW_LIMIT = 0;
        
    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_HIGH_LIMIT;
    }
    
    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_LOW_LIMIT;
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_HIGH_LIMIT;
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_LOW_LIMIT;
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_HIGH_LIMIT;
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_HIGH_LIMIT;
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_LOW_LIMIT;
    }

    /**
     * Only the fan low limit is fixed here. The temperature side has only a high limit because
     * INativeChip declares no temperature low limit.
     */
    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        return READING_LOW_LIMIT;
    }
    
    /**
     * These expose the same constants statically, so callers can compare against them without a
     * chip instance.
     */
    public static int getHighLimitThreshold() {
        return READING_HIGH_LIMIT;
    }
    
    public static int getLowLimitThreshold() {
        return READING_LOW_LIMIT;
    }
}
