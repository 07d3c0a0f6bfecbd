/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/**
 * How power supplies are detected: over SMBus FRU, over PMBus, or not at all.
 */
public enum PowerSupplyCategoryEnum {
    SMBUS, PMBUS, NONE;

    /** The category named (any case), or null. */
    public static PowerSupplyCategoryEnum parse(String aName) {
        for (PowerSupplyCategoryEnum category : values()) {
            if (category.name().equalsIgnoreCase(aName == null ? null : aName.trim())) {
                return category;
            }
        }
        return null;
    }
}
