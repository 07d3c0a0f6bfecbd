/*
 * Power sensor item that adds high and low limits; each read may throw ChipException.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.tmhealth.chip.ChipException;

public interface IPowerObject extends IMonitorItemOperator {
    int getHighLimit() throws ChipException;
    int getLowLimit() throws ChipException;
}
