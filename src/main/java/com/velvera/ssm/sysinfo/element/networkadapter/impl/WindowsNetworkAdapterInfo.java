/*
 * Builds network adapter records on Windows in two queries: it reads Win32_NetworkAdapter, keeps
 * adapters that pass a manufacturer and device-id filter, then queries
 * Win32_NetworkAdapterConfiguration only for the kept indexes. getQueryString builds that second
 * query and, as a side effect, fills nameSpeedList with each kept adapter's connection name and
 * speed. getRecords then copies each configuration record and reduces the subnet and gateway lists
 * to one IPv4 value. It also splits the address list into IPv4 and IPv6 and appends
 * display-name/value pairs for IPv6 address, name and speed, matching nameSpeedList to records by
 * position.
 */
package com.velvera.ssm.sysinfo.element.networkadapter.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.common.net.NetUtils;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.networkadapter.NetworkAdapterEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class WindowsNetworkAdapterInfo extends AbstractNetworkAdapterInfo {
    private static final String COMMA = ",";
    private IWindowsElement mElementImpl = null;
    /**
     * Connection name and formatted speed for each adapter kept by getQueryString, in the order
     * the adapters were kept; getRecords reads entry i for record i.
     */
    private List<Pair<String, String>> nameSpeedList = new LinkedList<>();

    public WindowsNetworkAdapterInfo() {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName() {
        return "Win32_NetworkAdapterConfiguration";
    }

    private String[] getFields() {
        return new String[] {
                NetworkAdapterEnum.DESCRIPTION.getName(),
                NetworkAdapterEnum.MAC_ADDRESS.getName(),
                NetworkAdapterEnum.IP_ADDRESS.getName(),
                NetworkAdapterEnum.IP_SUBNET.getName(),
                NetworkAdapterEnum.DEFAULT_IP_GATEWAY.getName(),
                NetworkAdapterEnum.DHCP_ENABLED.getName(),
                NetworkAdapterEnum.DHCP_LEASE_EXPIRE.getName(),
                NetworkAdapterEnum.DHCP_LEASE_OBTAINED.getName(),
                NetworkAdapterEnum.DHCP_SERVER.getName(),
                NetworkAdapterEnum.DNS_DOMAIN.getName(),
                NetworkAdapterEnum.DNS_DOMAIN_SEARCH_ORDER.getName(),
                NetworkAdapterEnum.DNS_WINS.getName(),
                NetworkAdapterEnum.DNS_HOST_NAME.getName(),
                NetworkAdapterEnum.DNS_SERVER_SEARCH_ORDER.getName()
        };
    }

    public String[][] getRecords() {
    	if (null == mElementImpl) {
			return new String[0][];
		}
        // getQueryString is evaluated here, before the loop below, so nameSpeedList is already
        // filled when the loop reads it.
        String[][] records = mElementImpl.getRecords(getQueryString(), getFields(), getDisplayFields());
        int col = records.length;
        if (col == 0) {
            return new String[0][];
        }
        int row = records[0].length;
        // Each copied record gets six extra cells, 28 to 33, holding the display name and value
        // for IPv6 address, name and speed; these fixed indexes are the appended cells only when
        // each record has 28 cells.
        String[][] newRecordSet = new String[col][row + 6];

        int i = 0;
        for (String[] record : records) {
            System.arraycopy(records[i], 0, newRecordSet[i], 0, row);
            newRecordSet[i][7] = getIPv4Subnet(record[7]);
            newRecordSet[i][9] = getIPv4DefaultGateWay(record[9]);
            newRecordSet[i][28] = NetworkAdapterEnum.IPV6_ADDRESS.getDisplayName();
            newRecordSet[i][30] = NetworkAdapterEnum.NAME.getDisplayName();
            newRecordSet[i][32] = NetworkAdapterEnum.SPEED.getDisplayName();
            String[] ipAddresses = record[5].split(COMMA);
            newRecordSet[i][5] = getIpv4Addr(ipAddresses);
            newRecordSet[i][29] = getIpv6Addr(ipAddresses);
            // Without a name/speed entry, both cells are set to empty strings rather than left
            // null.
            boolean hasNameAndSpeedAtrribute = !nameSpeedList.isEmpty() && nameSpeedList.get(i) != null;
            newRecordSet[i][31] = hasNameAndSpeedAtrribute ? nameSpeedList.get(i).getFirst() : "";
            newRecordSet[i][33] = hasNameAndSpeedAtrribute ? nameSpeedList.get(i).getSecond() : "";
            ++i;
        }
        return newRecordSet;
    }

    @Override
    public String getIPAddress() {
        return null;
    }

    /**
     * Keeps every IPv6 address, comma-joined in input order, or returns an empty string if there
     * are none.
     */
    private String getIpv6Addr(String[] ipAddresses) {
        List<String> ipv6Addrs = Arrays.stream(ipAddresses).filter(NetUtils::isIpv6).collect(Collectors.toList());
        if (!ipv6Addrs.isEmpty()) {
            return String.join(COMMA, ipv6Addrs);
        }
        return "";
    }

    /**
     * Keeps only the first IPv4 address in input order, so a list of two IPv4 values yields the
     * first; returns an empty string if there are none. The subnet and gateway helpers reuse this.
     */
    private String getIpv4Addr(String[] ipAddresses) {
        List<String> ipv4Addrs = Arrays.stream(ipAddresses).filter(NetUtils::isIpv4).collect(Collectors.toList());
        if (!ipv4Addrs.isEmpty()) {
            return ipv4Addrs.get(0);
        }
        return "";
    }

    private String getIPv4DefaultGateWay(String defaultGateWays) {
        return getIpv4Addr(defaultGateWays.split(COMMA));
    }

    private String getIPv4Subnet(String subnets) {
        return getIpv4Addr(subnets.split(COMMA));
    }

    /**
     * Reads cells 1, 3, 5, 7 and 9 of each Win32_NetworkAdapter row as DeviceId, Manufacturer,
     * PNPDeviceID, NetConnectionID and Speed. An adapter is kept only if its manufacturer is
     * non-empty and not "microsoft" in any case, and its PNP device id does not contain "root\".
     */
    private String getQueryString() {
        String[] fields = {
                "DeviceId",
                "Manufacturer",
                "PNPDeviceID",
                "NetConnectionID",
                "Speed"
        };
        String[][] recordSet = mElementImpl.getRecords(fields, fields, "Win32_NetworkAdapter");
        List<String> ids = new ArrayList<>();
        for (String[] record : recordSet) {
            if (!record[3].equals("") && !record[3].toLowerCase(Locale.ENGLISH).equals("microsoft") && record[5].toLowerCase(Locale.ENGLISH).indexOf("root\\") == -1) {
                ids.add(record[1].trim());
                // A purely numeric speed is converted with UnitConverter.convertBps; any other
                // text, including an empty one, is kept as it is.
                nameSpeedList.add(new Pair<>(record[7], StringUtils.isNumeric(record[9]) ? UnitConverter.convertBps(Long.valueOf(record[9])) : record[9]));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append("index = ").append(id).append(" or ");
        }
        // Drops the trailing " or " (four characters), so ids 3 and 7 give " where index = 3 or
        // index = 7". With no ids there is no where clause, and every configuration row is
        // selected.
        final String whereClause = ids.isEmpty() ? "" : (" where " + sb.substring(0, sb.toString().length() - 4));
        return "select * from " + getClassName() + whereClause;
    }
}
