/*
 * Units of sensor readings with their display text; parseString finds a unit from that text.
 */
package com.velvera.ssm.common.enums;

/**
 * Units of sensor readings, by their short (display) name.
 */
public enum UnitEnum {
    NA("NA"),
    RPM("RPM"),
    C("C"),
    /**
     * ThermalText's short name is empty, so parseString("") gives ThermalText, not NA.
     */
    ThermalText(""),
    V("V"),
    mV("mV"),
    A("A"),
    mA("mA"),
    W("W"),
    mW("mW");

    private final String mShortName;

    UnitEnum(String aShortName) {
        mShortName = aShortName;
    }

    public String getShortName() {
        return mShortName;
    }

    /**
     * Exact match on the short name; anything else gives NA.
     */
    public static UnitEnum parseString(String aShortName) {
        for (UnitEnum e : values()) {
            // Case matters: "mv" gives NA, not mV.
            if (e.mShortName.equals(aShortName)) {
                return e;
            }
        }
        return NA;
    }
}
