/*
 * Stands for a device that offers none of the fan, voltage, switch, current or power monitoring
 * defined by ChipGenericHealth. Each of those getters, limits and resetSwitch throws ChipException
 * with a message naming the item kind, so callers must catch it rather than expect a default
 * value. The cooked-voltage hook returns 0 instead. Any behaviour not overridden here comes from
 * ChipGenericHealth.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipIntelThermalDevice extends ChipGenericHealth{

    /**
     * Returns 0 for every input and does not throw, unlike getVoltageReading and the voltage
     * limits below.
     */
    @Override
    protected int getCookedVoltagegReading(String voltFunction, int rawReading) {
        return 0;
    }

    /**
     * The fan reading, divisor and low limit all throw, so no fan calculation can run for this
     * device.
     */
    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have fan monitor items.");
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have fan monitor items.");
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have fan monitor items.");
    }

    /**
     * The voltage reading and both voltage limits throw before any hardware access.
     */
    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have voltage monitor items.");
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException{
        throw new ChipException("IntelThermalDevice does not have voltage monitor items.");
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException{
        throw new ChipException("IntelThermalDevice does not have voltage monitor items.");
    }

    /**
     * Switch reads fail for every item, whatever its switch function.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject monitorItemObject) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have switch monitor items.");
    }

    /**
     * Throws rather than doing nothing, so a caller cannot mistake a reset for one that took
     * effect.
     */
    @Override
    public void resetSwitch(IMonitorItemObject monitorItemObject) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have switch monitor items.");
    }

    /**
     * The current reading and both current limits throw the same message.
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have current monitor items.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have current monitor items.");
    }

    /**
     * The power limits and power reading all throw, which completes the set of unsupported item
     * kinds for this device.
     */
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("IntelThermalDevice does not have power monitor items.");
    }
}
