/*
 * Maps voltage rail names to the integer codes 0 to 12 and resolves either way, returning
 * UnknownVolt when a code or name has no match.
 */
package com.velvera.ssm.tmhealth.monitoritem;

/**
 * Enumeration of voltage name and value.
 */
public enum VoltageEnum {
  P12V("P12V", 0),
  P5V("P5V", 1),
  P33V("P33V", 2),
  P25V("P25V", 3),
  VCCP("VCCP", 4),
  N5V("N5V", 5),
  N12V("N12V", 6),
  VBAT("VBAT", 7),
  P5VSB("P5VSB", 8),
  N12VSPC("N12VSPC", 9),
  VCCP_1D24("VCCP_1D24", 10),
  VPP("VPP", 11),
  UnknownVolt("UnknownVolt", 12);

  private final String mShortname;
  private final int mValue;

  private VoltageEnum(String shortname, int value) {
    mShortname = shortname;
    mValue = value;
  }

  public int getValue() {
    return this.mValue;
  }

  public String getName() {
    return this.mShortname;
  }

  /**
   * Scans every constant; for example valueOf(10) gives VCCP_1D24 and valueOf(-1) gives
   * UnknownVolt.
   */
  public static VoltageEnum valueOf(int value) {
    VoltageEnum[] values = VoltageEnum.values();
    VoltageEnum result = UnknownVolt;

    for (VoltageEnum e : values) {
      if (e.getValue() == value) {
        result = e;
        break;
      }
    }

    return result;
  }

  public static VoltageEnum parseString(String value) {
    VoltageEnum[] values = VoltageEnum.values();
    VoltageEnum result = UnknownVolt;

    for (VoltageEnum e : values) {
      // The match is exact and case-sensitive, so "p12v" or null give UnknownVolt.
      if (e.getName().equals(value)) {
        result = e;
        break;
      }
    }

    return result;
  }
}
