/*
 * Voltage monitor item reported in millivolts. The reading always comes from the native chip. The
 * high and low limits come from parameters 1 and 2 when their thresholds are enabled, and from the
 * chip otherwise.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

/**
 * Implement the interface of voltage monitor item.
 */
public class VoltageObjectImpl extends AbstractMonitorItemOperatorImpl
                               implements IVoltageObject {

    public VoltageObjectImpl(IMonitorItemObject aObject) {
        super(aObject);
    }

    @Override
    public int getReading() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getVoltageReading(obj);
    }

    @Override
    public int getHighLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // When parameter 1 is null or disabled, the chip's high limit is returned and, if the
        // parameter exists, copied into its threshold and factory threshold.
        if (obj.getParaIndex1() != null &&
            obj.getParaIndex1().isThresholdEnabled()) {
            // The cast truncates the stored double toward zero; for example 12600.8 gives 12600.
            return (int)obj.getHighLimit();
        } else {
            int reading = obj.getChip().getInternalChip().getVoltageHighLimit(obj);
            setDefaultThreshold(obj.getParaIndex1(), reading);
            return reading;
        }
    }

    @Override
    public int getLowLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // The low limit follows the same rule with parameter 2: an enabled stored value is used,
        // otherwise the chip value is returned and seeded back.
        if (obj.getParaIndex2() != null &&
            obj.getParaIndex2().isThresholdEnabled()) {
            return (int)obj.getLowLimit();
        } else {
            int reading = obj.getChip().getInternalChip().getVoltageLowLimit(obj);
            setDefaultThreshold(obj.getParaIndex2(), reading);
            return reading;
        }
    }

    @Override
    public MonitorItemOperatorEnum getType() {
        return MonitorItemOperatorEnum.VOLTAGE;
    }

    @Override
    public UnitEnum getUnit() {
        return UnitEnum.mV;
    }
}
