/*
 * Converts measurements between units: milli and base units by factors of 1000, byte counts into
 * binary capacity units, and bit rates into readable text.
 */
package com.velvera.ssm.common;

/**
 * Conversions between milli and base units, byte capacities and bit rates.
 */
public final class UnitConverter {

    public enum CapacityUnitEnum {
        /**
         * Order matters because convertByteUnit uses the ordinal as the power of 1024, from B as 0
         * to TB as 4.
         */
        B, KB, MB, GB, TB
    }

    /**
     * Index i stands for 1000^i bits per second, and Tbps is the largest unit.
     */
    private static final String[] BPS_UNITS = {"bps", "Kbps", "Mbps", "Gbps", "Tbps"};

    private UnitConverter() {
    }

    public static double covert_mV2V(double aValue) {
        return aValue / 1000;
    }

    public static double covert_mA2A(double aValue) {
        return aValue / 1000;
    }

    public static double covert_mW2W(double aValue) {
        return aValue / 1000;
    }

    public static double covert_V2mV(double aValue) {
        return aValue * 1000;
    }

    public static double covert_A2mA(double aValue) {
        return aValue * 1000;
    }

    public static double covert_W2mW(double aValue) {
        return aValue * 1000;
    }

    /**
     * Bytes in the given unit (1024 based), e.g. 2147483648 bytes are 2.0 GB.
     */
    public static double convertByteUnit(long aBytes, CapacityUnitEnum aUnit) {
        return aBytes / Math.pow(1024, aUnit.ordinal());
    }

    /**
     * Bit rate with the largest whole 1000-based unit, e.g. 1000000000 gives "1 Gbps".
     */
    public static String convertBps(long aBps) {
        double value = aBps;
        int unit = 0;
        // Stops at Tbps, so 5000000000000000 bps prints as "5000 Tbps".
        while (value >= 1000 && unit < BPS_UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        // Whole values drop the fraction: 2000 gives "2 Kbps", while 1500000 gives "1.5 Mbps".
        String number = value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
        return number + " " + BPS_UNITS[unit];
    }
}
