/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/**
 * BMC sensor types with their IPMI sensor type codes (THERMALTEXT is an OEM code).
 */
public enum SensorTypeEnum {
    TEMP(0x01), VOLTAGE(0x02), CURRENT(0x03), FAN(0x04), CHASSIS(0x05), POWER(0x08), WATT(0x0B),
    HDD(0x0D), WATCHDOG(0x23), BATTERY(0x29), THERMALTEXT(0xC0);

    private final int mValue;

    SensorTypeEnum(int aValue) {
        mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }

    /** The type with this code, or null. */
    public static SensorTypeEnum valueOf(int aValue) {
        for (SensorTypeEnum type : values()) {
            if (type.mValue == aValue) {
                return type;
            }
        }
        return null;
    }
}
