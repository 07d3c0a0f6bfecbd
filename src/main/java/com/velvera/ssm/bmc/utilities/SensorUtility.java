/*
 * Static helper that classifies a BMC sensor list by how its power supply sensors are exposed.
 */
package com.velvera.ssm.bmc.utilities;

import com.velvera.ssm.bmc.sensor.SensorSource;
import com.velvera.ssm.ipmi.SensorBean;

import java.util.List;

/**
 * Tells how the BMC exposes the power supply sensors.
 */
public class SensorUtility {

    /**
     * SDR: the power supply sensors are plain SDR sensors (no PMBus slave address); PMBUS: they
     * are read from the supplies over PMBus; NONE: there are none.
     */
    public enum PSSensorType {
        SDR, PMBUS, NONE
    }

    private SensorUtility() {
    }

    /**
     * Returns PMBUS at the first power supply sensor with a non-zero slave address. If all such
     * sensors have slave 0 the result is SDR, and with none, or an empty list, it is NONE. E.g.
     * slaves 0 then 5 give PMBUS.
     */
    public static PSSensorType indentifyPSSensorType(List<SensorBean> aSensors) {
        PSSensorType type = PSSensorType.NONE;
        for (SensorBean sensor : aSensors) {
            if (sensor.getSource() == SensorSource.PWS.getValue()) {
                if (sensor.getSlave() != 0) {
                    return PSSensorType.PMBUS;
                }
                type = PSSensorType.SDR;
            }
        }
        return type;
    }
}
