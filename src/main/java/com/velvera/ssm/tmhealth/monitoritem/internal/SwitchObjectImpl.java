/*
 * Switch monitor item that passes both the state reading and the reset to the native chip of its
 * wrapped object. It defines no limits or unit.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;

/**
 * Implement the interface of switch monitor item.
 */
public class SwitchObjectImpl extends AbstractMonitorItemOperatorImpl
                              implements ISwitchObject {

    public SwitchObjectImpl(IMonitorItemObject aObject) {
        super(aObject);
    }

    @Override
    public int getReading() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getSwitchReading(obj);
    }

    @Override
    public void reset() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // The item itself is passed, so the chip is the one that picks which switch to clear.
        obj.getChip().getInternalChip().resetSwitch(obj);
    }
}
