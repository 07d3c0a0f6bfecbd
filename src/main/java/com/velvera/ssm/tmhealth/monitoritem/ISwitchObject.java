/*
 * Switch item whose state can be reset on the chip. By default its type is SWITCH and its unit NA,
 * unless an implementation overrides them.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;

public interface ISwitchObject extends IMonitorItemOperator {
    void reset() throws ChipException;

    @Override
    default MonitorItemOperatorEnum getType() {
        return MonitorItemOperatorEnum.SWITCH;
    }

    @Override
    default UnitEnum getUnit() {
        return UnitEnum.NA;
    }
}
