/*
 * Lists the kinds of monitored item, each with up to two full names, a short letter and a numeric
 * code. An item kind can be resolved from a code, from an IPMI sensor type or from a string. A
 * sensor type is checked first against SwitchFunc, then against three direct mappings. Any other
 * sensor type has its toString text parsed through parseString. Input that matches nothing gives
 * Unknown, whose code is -1.
 */
package com.velvera.ssm.tmhealth.monitoritem;

import com.velvera.ssm.ipmi.SensorTypeEnum;

/**
 * Enumeration of monitor item name, short name and the value.
 */
public enum MonitorItemOperatorEnum {

  Unknown("Unknown", "u", -1),
  ALL("ALL", "a", 0),
  FAN("FAN", "f", 1),
  VOLTAGE("VOLTAGE", "v", 2),
  TEMP("TEMP", "TEMPERATURE", "t", 3),
  SWITCH("SWITCH", "CHASSIS", "s", 4),
  CURRENT("CURRENT", "c", 5),
  POWER("POWER", "p", 7),
  /**
   * STORAGE shares the short name "s" with SWITCH, and SWITCH is declared first, so
   * parseString("s") resolves to SWITCH. Lookup by code does not depend on declaration order, so
   * the swapped codes 6 and 7 still resolve correctly.
   */
  STORAGE("STORAGE", "s", 6),
  CECC("CECC", "m", 8),
  UECC("UECC", "M", 9);

  private final String mFullname1;
  private final String mFullname2;
  private final String mShortname;
  private int mValue = -1;

  MonitorItemOperatorEnum(String fullname1, String fullname2, String shorname, int value) {
    mFullname1 = fullname1;
    mFullname2 = fullname2;
    mShortname = shorname;
    mValue = value;
  }

  /**
   * The second name is stored as empty, but parseString returns early on empty input, so an empty
   * string never matches it.
   */
  MonitorItemOperatorEnum(String fullname, String shorname, int value) {
    mFullname1 = fullname;
    mFullname2 = "";
    mShortname = shorname;
    mValue = value;
  }

  public int getValue() {
    return this.mValue;
  }

  public String getName() {
    return this.mFullname1;
  }

  public String getName2() {
    return this.mFullname2;
  }

  public String getShortName() {
    return this.mShortname;
  }

  public static MonitorItemOperatorEnum valueOf(int value) {
    MonitorItemOperatorEnum[] values = MonitorItemOperatorEnum.values();
    MonitorItemOperatorEnum result = Unknown;

    for (MonitorItemOperatorEnum e : values) {
      if (e.getValue() == value) {
        result = e;
        break;
      }
    }
    return result;
  }

  /**
   * Any sensor type that SwitchFunc maps to something other than NONE becomes SWITCH before the
   * other checks run.
   */
  public static MonitorItemOperatorEnum valueOf(SensorTypeEnum sensorType) {

    // Map ipmi sensor type to monitor type
    if (SwitchFunc.valueOf(sensorType) != SwitchFunc.NONE) {
      return MonitorItemOperatorEnum.SWITCH;
    }

    if (sensorType == SensorTypeEnum.THERMALTEXT) {
      return MonitorItemOperatorEnum.TEMP;
    }

    if (sensorType == SensorTypeEnum.WATT) {
      return MonitorItemOperatorEnum.POWER;
    }

    if (sensorType == SensorTypeEnum.CURRENT) {
      return MonitorItemOperatorEnum.CURRENT;
    }

    // For the remaining types the sensor type's text must equal a full name or second name
    // (ignoring case) or a short name (exact case); anything else gives Unknown.
    return parseString(sensorType.toString());
  }

  public static MonitorItemOperatorEnum parseString(String value) {
    MonitorItemOperatorEnum result = Unknown;

    if (value == null || value.isEmpty()) {
      return result;
    }

    MonitorItemOperatorEnum[] values = MonitorItemOperatorEnum.values();
    // Constants are tried in declaration order and the first match wins; short names are compared
    // case-sensitively, so "m" gives CECC and "M" gives UECC.
    for (MonitorItemOperatorEnum e : values) {
      if (e.getName().equalsIgnoreCase(value)) {
        return e;
      }

      if (e.getShortName().equals(value)) {
        return e;
      }

      if (e.getName2().equalsIgnoreCase(value)) {
        return e;
      }
    }

    return result;
  }
}
