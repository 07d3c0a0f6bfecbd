/*
 * Temperature monitor item. The reading comes from the native chip, and the high limit from the
 * enabled stored parameter or else the chip. The unit is Celsius unless the chip supports thermal
 * text for this item and its display option is on. In that mode getThermalText turns the raw
 * reading into a ThermalTextEnum name, and otherwise it returns an empty string. No low limit is
 * defined here.
 */
package com.velvera.ssm.tmhealth.monitoritem.internal;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.chip.ThermalTextEnum;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implement the interface of temperature monitor item.
 */
public class TemperatureObjectImpl extends AbstractMonitorItemOperatorImpl
                                   implements ITemperatureObject {
    private static Logger logger = LoggerFactory.getLogger(TemperatureObjectImpl.class);
    
    public TemperatureObjectImpl(IMonitorItemObject aObject) {
        super(aObject);
    }

    @Override
    public int getHighLimit() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        // When parameter 1 is null or disabled, the chip's high limit is returned and, if the
        // parameter exists, seeded as its threshold and factory threshold. An enabled stored value
        // is truncated toward zero, so 85.9 gives 85.
        if (obj.getParaIndex1() != null &&
            obj.getParaIndex1().isThresholdEnabled()) {
            return (int)obj.getHighLimit();
        } else {
            int reading = obj.getChip().getInternalChip().getTemperatureHighLimit(obj);
            setDefaultThreshold(obj.getParaIndex1(), reading);
            return reading;
        }
    }

    @Override
    public int getReading() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        return obj.getChip().getInternalChip().getTemperatureReading(obj);
    }

    @Override
    public MonitorItemOperatorEnum getType() {
        return MonitorItemOperatorEnum.TEMP;
    }

    @Override
    public UnitEnum getUnit() {
        // A ChipException here is logged and the unit falls back to C, so getUnit never throws it;
        // getThermalText passes the same exception on.
        IMonitorItemObject obj = getMonitorItemObject();
        try {
            INativeChip nativeChip = obj.getChip().getInternalChip();
            //If chip support thermal text and 
            //the option of thermal text is enabled return UnitEnum.ThermalText.
            if (nativeChip.isSupportThermalText(obj) && nativeChip.displayThermalText()) {
                return UnitEnum.ThermalText;
            }
        } catch (ChipException e) {
            logger.error("Get {} termal text info failure.", obj.getName(), e);
        }
        return UnitEnum.C;
    }

    @Override
    public String getThermalText() throws ChipException {
        IMonitorItemObject obj = getMonitorItemObject();
        INativeChip nativeChip = obj.getChip().getInternalChip();
        // Uses the same two-part test as getUnit, so the unit and the text agree on whether
        // thermal text is in use.
        if (nativeChip.isSupportThermalText(obj) && nativeChip.displayThermalText()) {
            int val = obj.getChip().getInternalChip().getTemperatureReading(obj);
            logger.debug("get {} reading with thermal text = {}", obj.getName(), val);
            // Passes the raw reading to ThermalTextEnum.valueOf and returns that constant's
            // toString text.
            return ThermalTextEnum.valueOf(val).toString();
        } else {
            return "";
        }
    }
}
