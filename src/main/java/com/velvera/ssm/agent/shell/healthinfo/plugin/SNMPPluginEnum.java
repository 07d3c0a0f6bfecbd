/*
 * Lists the SNMP plugin kinds, each with a short name and an integer code; as declared, the codes
 * run 0 to 13 in declaration order. Lookup by code or by short name is a linear scan over values()
 * that yields null when nothing matches.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SNMPPluginEnum {
    HealthInfo("healthInfo", 0),
    AGENT("AGENT", 1),
    PROCESSOR("processor", 2),
    PhysicalMem("physicalMem", 3),
    SMARTHD("smarthd", 4),
    BIOS("bios", 5),
    BASEBOARD("baseboard", 6),
    OS("os", 7),
    DMI_EVENT_LOG("DMI_EVENT_LOG", 8),
    RAID("RAID", 9),
    BMC("bmc", 10),
    POWER_SUPPLY("powerSupply", 11),
    CHASSIS("chassis", 12),
    COMPUTER_SYSTEM("system", 13);

    private static Logger logger = LoggerFactory.getLogger(SNMPPluginEnum.class);

    private final String mShortname;
    private final int mValue;

    private SNMPPluginEnum(String name, int value) {
        this.mShortname = name;
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mShortname;
    }

    /**
     * Overloads the implicit valueOf(String); an unknown code returns null and logs at debug
     * level.
     */
    public static SNMPPluginEnum valueOf(int value) {
        SNMPPluginEnum[] values = SNMPPluginEnum.values();
        SNMPPluginEnum result = null;

        for (SNMPPluginEnum e : values) {
            if (e.getValue() == value) {
                result = e;
                break;
            }
        }

        if (result == null) {
            logger.debug("SensorTypeEnum convertion fail:{}", value);
        }
        return result;
    }

    /**
     * Compares exactly and case-sensitively against the short name, so "raid" finds nothing while
     * "RAID" finds RAID; null input or no match returns null without logging.
     */
    public static SNMPPluginEnum parseString(String value) {
        SNMPPluginEnum[] values = SNMPPluginEnum.values();
        SNMPPluginEnum result = null;

        for (SNMPPluginEnum e : values) {
            if (e.getName().equals(value)) {
                result = e;
                break;
            }
        }

        return result;
    }
}
