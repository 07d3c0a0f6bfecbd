/*
 * Static helper that maps a sensor's BMC state code to a SeverityEnum.
 */
package com.velvera.ssm.bmc.sensor;

import com.velvera.ssm.ipmi.SensorBean;
import com.velvera.ssm.plugin.SeverityEnum;

import java.util.Locale;

/**
 * Severity of a BMC sensor from its state as the BMC reports it (ok, nc non-critical, cr critical,
 * nr non-recoverable).
 */
public class SensorUtil {

    private SensorUtil() {
    }

    public static SeverityEnum getSensorSeverity(SensorBean aSensor) {
        // A null state is treated as empty, and case is ignored, so "CR" counts as critical. Any
        // other state, including empty, is NORMAL.
        String state = aSensor.getState() == null ? "" : aSensor.getState().toLowerCase(Locale.ENGLISH);
        switch (state) {
            case "nc":
                return SeverityEnum.WARNING;
            case "cr":
            case "nr":
                return SeverityEnum.CRITICAL;
            default:
                return SeverityEnum.NORMAL;
        }
    }
}
