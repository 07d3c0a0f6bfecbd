/*
 * Names the system power supply values, using the dmidecode type 39 labels as display names. Each
 * label is also a column of AbstractSysPowerSupplyInfo.
 */
package com.velvera.ssm.sysinfo.element.powersupply;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * System power supply keys; the display name is the dmidecode (type 39) label.
 */
public enum SysPowerSupplyEnum implements IAttribute {
    UNIT_GROUP("Power Unit Group"),
    LOCATION("Location"),
    MANUFACTURER("Manufacturer"),
    SERIAL_NUMBER("Serial Number"),
    MODEL_PART_NUMBER("Model Part Number"),
    MAX_POWER_CAPACITY("Max Power Capacity"),
    /**
     * CHARACTERISTICS is shown under the label "Status", which is the record's Status column.
     */
    CHARACTERISTICS("Status"),
    INPUT_VOLTAGE_PROBE_HANDLE("Input Voltage Probe Handle"),
    COOLING_DEVICE_HANDLE("Cooling Device Handle"),
    INPUT_CURRENT_PROBE_HANDLE("Input Current Probe Handle");

    private final String mDisplayName;

    SysPowerSupplyEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
