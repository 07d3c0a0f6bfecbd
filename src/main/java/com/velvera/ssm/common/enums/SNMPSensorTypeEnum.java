/*
 * Sensor kinds with the numeric type codes 1 to 6 of the SNMP sensor table. getValue gives a
 * kind's code.
 */
package com.velvera.ssm.common.enums;

/**
 * Sensor type codes of the SNMP sensor table, named as the monitor item types.
 */
public enum SNMPSensorTypeEnum {
    FAN(1),
    VOLTAGE(2),
    TEMP(3),
    SWITCH(4),
    CURRENT(5),
    POWER(6);

    private final int mValue;

    SNMPSensorTypeEnum(int aValue) {
        mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }
}
