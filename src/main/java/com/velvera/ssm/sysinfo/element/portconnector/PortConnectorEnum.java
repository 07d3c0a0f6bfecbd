/*
 * Names the port connector values, using the dmidecode type 8 labels as display names. These are
 * the same five labels as AbstractPortConnectorInfo's columns, in the same order.
 */
package com.velvera.ssm.sysinfo.element.portconnector;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Port connector keys; the display name is the dmidecode (type 8) label.
 */
public enum PortConnectorEnum implements IAttribute {
    IR_DESIGNATOR("Internal Reference Designator"),
    IC_TYPE("Internal Connector Type"),
    ER_DESIGNATOR("External Reference Designator"),
    EC_TYPE("External Connector Type"),
    PORT_TYPE("Port Type");

    private final String mDisplayName;

    PortConnectorEnum(String aDisplayName) {
        mDisplayName = aDisplayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
