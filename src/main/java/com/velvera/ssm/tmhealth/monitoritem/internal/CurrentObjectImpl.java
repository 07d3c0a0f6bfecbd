/*
 * Current monitor item reported in milliamps. The reading always comes from the native chip of the
 * wrapped object. Each limit comes from the stored parameter when that threshold is enabled, and
 * from the chip otherwise.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

/**
 * Implement the interface of current monitor item.
 */
public class CurrentObjectImpl extends AbstractMonitorItemOperatorImpl
                               implements ICurrentObject {

    public CurrentObjectImpl(IMonitorItemObject aObject) {
        super(aObject);
    }

    @Override
    public int getReading() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getCurrentReading(obj);
    }

    @Override
    public int getHighLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // Parameter 1 holds the high threshold. When it is null or disabled, the chip's limit is
        // returned and, if the parameter exists, copied into its threshold and factory threshold.
        if (obj.getParaIndex1() != null &&
            obj.getParaIndex1().isThresholdEnabled()) {
            // The stored limit is a double, and the cast truncates it toward zero; for example
            // 1500.9 becomes 1500.
            return (int)obj.getHighLimit();
        } else {
            int reading = obj.getChip().getInternalChip().getCurrentHighLimit(obj);
            setDefaultThreshold(obj.getParaIndex1(), reading);
            return reading;
        }
    }

    @Override
    public int getLowLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // Parameter 2 holds the low threshold. It follows the same rule: the enabled stored value
        // is used, otherwise the chip value, which is seeded back when the parameter exists.
        if (obj.getParaIndex2() != null &&
            obj.getParaIndex2().isThresholdEnabled()) {
            return (int)obj.getLowLimit();
        } else {
            int reading = obj.getChip().getInternalChip().getCurrentLowLimit(obj);
            setDefaultThreshold(obj.getParaIndex2(), reading);
            return reading;
        }
    }

    @Override
    public MonitorItemOperatorEnum getType() {
        return MonitorItemOperatorEnum.CURRENT;
    }

    @Override
    public UnitEnum getUnit() {
        return UnitEnum.mA;
    }
}
