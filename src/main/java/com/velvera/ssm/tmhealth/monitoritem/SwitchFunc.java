/*
 * Names the switch-like sensor functions and derives one either from an IPMI sensor type or from a
 * sensor name. NONE means the input is not a switch, and MonitorItemOperatorEnum uses this to
 * decide on SWITCH.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.ipmi.SensorTypeEnum;

import java.util.Locale;

public enum SwitchFunc {
  POWER("Power"),
  CHASSIS_INTRU("Chassis intru"),
  WATCHDOG("Watchdog"),
  BATTERY("Battery"),
  NONE("None");

  private String name;

  private SwitchFunc(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public static SwitchFunc valueOf(SensorTypeEnum sensorType) {
    switch (sensorType) {
      case CHASSIS:
        return CHASSIS_INTRU;
      case POWER:
        return POWER;
      case WATCHDOG:
        return WATCHDOG;
      case BATTERY:
        return BATTERY;
      default:
        return NONE;
    }
  }

  /**
   * Lower-cases with the English locale so the result does not depend on the default locale. The
   * tests run in order, so "power watchdog" gives POWER. This method never returns BATTERY, and a
   * null name throws NullPointerException.
   */
  public static SwitchFunc parse(String name) {
    String tempName = name.toLowerCase(Locale.ENGLISH);

    if (tempName.startsWith("ps") || tempName.startsWith("power")) return POWER;

    if (tempName.contains("watchdog")) return WATCHDOG;

    if (tempName.contains("chassis") || tempName.contains("intru")) return CHASSIS_INTRU;

    return NONE;
  }
}
