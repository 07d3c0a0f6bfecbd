/*
 * Enum that pairs each reading source with the integer code that SensorBean.getSource is compared
 * against; e.g. PWS is 1.
 */
package com.velvera.ssm.bmc.sensor;

/**
 * Where a sensor's reading comes from: the BMC's own sensors, a power supply or a smart battery.
 */
public enum SensorSource {
    BUILTIN(0), PWS(1), SB(2);

    private final int mValue;

    SensorSource(int aValue) {
        mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }
}
