/*
 * Maps each current entry to a short name and an integer code, and looks an entry up by code or by
 * exact name, falling back to Unknown when nothing matches.
 */
package com.velvera.ssm.tmhealth.monitoritem;

/**
 * Enumeration of current name and value.
 */
public enum CurrentEnum {
  D1("D1", 0),
  D2("D2", 1),
  D4("D4", 2),
  D8("D8", 3),
  D16("D16", 4),
  D32("D32", 5),
  Unknown("Unknown", 6);

  private final String mShortname;
  private final int mValue;

  private CurrentEnum(String shortname, int value) {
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
   * Scans every constant, so any code outside 0 to 6 gives Unknown; for example valueOf(9) returns
   * Unknown.
   */
  public static CurrentEnum valueOf(int value) {
    CurrentEnum[] values = CurrentEnum.values();
    CurrentEnum result = Unknown;

    for (CurrentEnum e : values) {
      if (e.getValue() == value) {
        result = e;
        break;
      }
    }

    return result;
  }

  public static CurrentEnum parseString(String value) {
    CurrentEnum[] values = CurrentEnum.values();
    CurrentEnum result = Unknown;

    for (CurrentEnum e : values) {
      // The match is case-sensitive, and equals never matches a null value, so "d1" and null both
      // give Unknown.
      if (e.getName().equals(value)) {
        result = e;
        break;
      }
    }

    return result;
  }
}
