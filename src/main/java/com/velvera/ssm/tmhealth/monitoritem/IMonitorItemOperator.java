/*
 * Common contract for a sensor item: its key, global and local index, type, unit, and link to its
 * IMonitorItemObject. Its reading may throw ChipException. Items are Comparable, so lists of them
 * can be sorted by the implementation's order.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public interface IMonitorItemOperator extends Comparable<IMonitorItemOperator> {
    String getKey();
    IMonitorItemObject getMonitorItemObject();
    void setMonitorItemObject(IMonitorItemObject aMIO);
    int getGlobalIndex();
    int getLocalIndex();
    int getReading() throws ChipException;
    MonitorItemOperatorEnum getType();
    UnitEnum getUnit();
}
