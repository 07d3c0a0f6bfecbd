/*
 * Fan item that adds a low limit, a divisor and an unrestricted flag, all read from the chip and
 * each able to throw ChipException.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.tmhealth.chip.ChipException;

public interface IFanObject extends IMonitorItemOperator {
    int getLowLimit() throws ChipException;
    int getDivisor() throws ChipException;
    boolean isUnrestrictedFan() throws ChipException;
}
