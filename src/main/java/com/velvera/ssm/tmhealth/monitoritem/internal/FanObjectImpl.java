/*
 * Fan monitor item reported in RPM. The speed, the divisor and the unrestricted-fan flag are all
 * read from the native chip. Only a low limit is defined here; it comes from the enabled stored
 * parameter, or from the chip otherwise.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

/**
 * Implement the interface of fan monitor item.
 */
public class FanObjectImpl extends AbstractMonitorItemOperatorImpl
                           implements IFanObject {

    public FanObjectImpl(IMonitorItemObject aObject) {
        super(aObject);
    }

    @Override
    public int getReading() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getFanReading(obj);
    }

    @Override
    public int getLowLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        if (obj.getParaIndex2() != null &&
            obj.getParaIndex2().isThresholdEnabled()) {
            // An enabled stored limit that truncates to 0 is replaced by 300, so an enabled limit
            // never reports zero. For example 0.4 gives 300 and 250.7 gives 250.
            return (int)obj.getLowLimit() == 0 ? 300 : (int)obj.getLowLimit();
        } else {
            // When parameter 2 is null or disabled, the chip's limit is returned and, if the
            // parameter exists, copied into its threshold and factory threshold.
            int reading = obj.getChip().getInternalChip().getFanLowLimit(obj);
            setDefaultThreshold(obj.getParaIndex2(), reading);
            return reading;
        }
    }

    @Override
    public MonitorItemOperatorEnum getType() {
        return MonitorItemOperatorEnum.FAN;
    }

    @Override
    public UnitEnum getUnit() {
        return UnitEnum.RPM;
    }

    @Override
    public int getDivisor() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getFanDivisor(obj);
    }

    @Override
    public boolean isUnrestrictedFan() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // No item is passed, so the answer comes from the chip as a whole rather than from this
        // fan.
        return obj.getChip().getInternalChip().isUnrestrictedFan();
    }
}
