/*
 * Temperature item with a high limit and a thermal text, both read from the chip.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.tmhealth.chip.ChipException;

public interface ITemperatureObject extends IMonitorItemOperator {
    int getHighLimit() throws ChipException;
    String getThermalText() throws ChipException;
}
