/*
 * Key for system configuration option rows; OPTION_1's display name equals the first column label
 * of AbstractSysCfgOptionInfo.
 */
package com.velvera.ssm.sysinfo.element.syscfgopt;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * System configuration option keys; the display name is the dmidecode (type 12) label.
 */
public enum SysCfgOptionEnum implements IAttribute {
    OPTION_1("Option 1");

    private final String mDisplayName;

    SysCfgOptionEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
