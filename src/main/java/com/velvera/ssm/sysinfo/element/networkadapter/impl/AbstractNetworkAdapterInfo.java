/*
 * Defines the 31-column network adapter record that platform readers fill in the listed order.
 * Subclasses also supply the machine's IP addresses as one string.
 */
package com.velvera.ssm.sysinfo.element.networkadapter.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the network adapter readers.
 */
public abstract class AbstractNetworkAdapterInfo extends AbstractElementInfo {

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Description", "MAC Address", "IP Address", "IP Subnet", "Default IP Gateway", "DHCP Enabled", "DHCP Lease Expires",
        "DHCP Lease Obtained", "DHCP Server", "DNS Domain", "DNS Domain Suffix Search Order", "WINS Primary Server",
        "DNS Host Name", "DNS Server Search Order", "IPv6 Address", "Adapter Type", "Manufacturer", "PNP Device ID",
        "Product Name", "Service Name", "MTU", "Status", "Name", "Speed", "Max Speed", "Net Enabled", "Physical Adapter",
        "Time Of Last Reset", "Installed", "Slot", "Driver"
    };

    /**
     * Columns 23 and 24, "Name" and "Speed", carry the labels of NetworkAdapterEnum.NAME and
     * SPEED.
     */
    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The IP addresses of this machine, comma separated.
     */
    public abstract String getIPAddress();
}
