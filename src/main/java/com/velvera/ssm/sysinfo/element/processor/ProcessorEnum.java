/*
 * Names the processor values, using the dmidecode type 4 labels as display names; all six are
 * columns of AbstractProcessor's record.
 */
package com.velvera.ssm.sysinfo.element.processor;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Processor keys; the display name is the dmidecode (type 4) label.
 */
public enum ProcessorEnum implements IAttribute {
    SOCKET_DESIGNATION("Socket Designation"),
    VERSION("Version"),
    MANUFACTURER("Manufacturer"),
    CORE_COUNT("Core Count"),
    CORE_ENABLED("Core Enabled"),
    THREAD_COUNT("Thread Count");

    private final String mDisplayName;

    ProcessorEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
