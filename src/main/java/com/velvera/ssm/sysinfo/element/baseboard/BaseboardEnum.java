/*
 * Baseboard record keys whose display names match fields in AbstractBaseboardInfo's layout, so
 * ElementRecord.get(record, key) finds their values.
 */
package com.velvera.ssm.sysinfo.element.baseboard;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Baseboard keys; the display name is the dmidecode (type 2) label.
 */
public enum BaseboardEnum implements IAttribute {
    PRODUCT_NAME("Product Name"),
    MANUFACTURER("Manufacturer"),
    SERIAL_NO("Serial Number"),
    ASSET_TAG("Asset Tag"),
    VERSION("Version");

    private final String mDisplayName;

    BaseboardEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
