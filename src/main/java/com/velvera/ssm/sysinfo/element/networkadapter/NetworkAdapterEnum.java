/*
 * Pairs each network adapter value with the WMI property a reader queries and the label shown for
 * it. The first fifteen labels, DESCRIPTION to IPV6_ADDRESS, are the first fifteen columns of
 * AbstractNetworkAdapterInfo in the same order.
 */
package com.velvera.ssm.sysinfo.element.networkadapter;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Network adapter keys: WMI property name and display name.
 */
public enum NetworkAdapterEnum implements IAttribute {
    DESCRIPTION("Description", "Description"),
    MAC_ADDRESS("MACAddress", "MAC Address"),
    /**
     * IP_ADDRESS and IPV6_ADDRESS both use the property "IPAddress", so a lookup by getName cannot
     * tell them apart; only their display names differ.
     */
    IP_ADDRESS("IPAddress", "IP Address"),
    IP_SUBNET("IPSubnet", "IP Subnet"),
    DEFAULT_IP_GATEWAY("DefaultIPGateway", "Default IP Gateway"),
    DHCP_ENABLED("DHCPEnabled", "DHCP Enabled"),
    DHCP_LEASE_EXPIRE("DHCPLeaseExpires", "DHCP Lease Expires"),
    DHCP_LEASE_OBTAINED("DHCPLeaseObtained", "DHCP Lease Obtained"),
    DHCP_SERVER("DHCPServer", "DHCP Server"),
    DNS_DOMAIN("DNSDomain", "DNS Domain"),
    DNS_DOMAIN_SEARCH_ORDER("DNSDomainSuffixSearchOrder", "DNS Domain Suffix Search Order"),
    /**
     * Reads WINSPrimaryServer and shows it as "WINS Primary Server".
     */
    DNS_WINS("WINSPrimaryServer", "WINS Primary Server"),
    DNS_HOST_NAME("DNSHostName", "DNS Host Name"),
    DNS_SERVER_SEARCH_ORDER("DNSServerSearchOrder", "DNS Server Search Order"),
    IPV6_ADDRESS("IPAddress", "IPv6 Address"),
    /**
     * Reads NetConnectionID, not a property called Name, and shows it as "Name".
     */
    NAME("NetConnectionID", "Name"),
    SPEED("Speed", "Speed");

    private final String mName;
    private final String mDisplayName;

    NetworkAdapterEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
