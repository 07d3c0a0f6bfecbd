/*
 * Holds the eight consecutive 7-bit SMBus addresses, 0x58 through 0x5F, of PMBus power supplies;
 * the class has no instances.
 */
package com.velvera.ssm.common.health;

/**
 * Bus addresses of power supply modules.
 */
public final class PowerSupplyConst {

    /** 7-bit SMBus slave addresses a PMBus power supply answers on. */
    public static final byte[] ALL_PMBUS_7BITS_SLAVES = {0x58, 0x59, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F};

    private PowerSupplyConst() {
    }
}
