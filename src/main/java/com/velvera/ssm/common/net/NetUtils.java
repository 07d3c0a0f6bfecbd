/*
 * Static address helpers. Literal checks for IPv4 and IPv6 go through Guava's InetAddresses.
 * Lookups over NetworkInterface find this host's live IPv4 addresses, the address of a named
 * interface, and the MAC address behind an IP. getLocalNetworkIp builds on getLocalNetworkIps and
 * falls back to the loopback address. No state is kept, so every call reads the interface list
 * again.
 */
package com.velvera.ssm.common.net;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.common.net.InetAddresses;

/**
 * Addresses of this host's network interfaces.
 */
public final class NetUtils {

    private NetUtils() {
    }

    /** An IPv4 address literal such as "192.0.2.1". */
    public static boolean isIpv4(String aAddress) {
        // InetAddresses accepts both address families, so the colon test is what keeps IPv6
        // literals out. The colon test looks at the untrimmed text, while parsing uses the trimmed
        // text.
        return aAddress != null && !aAddress.contains(":") && InetAddresses.isInetAddress(aAddress.trim());
    }

    /** An IPv6 address literal, with or without a "%zone" suffix. */
    public static boolean isIpv6(String aAddress) {
        // The zone suffix is cut off before parsing, so "fe80::1%eth0" is checked as "fe80::1".
        return aAddress != null && aAddress.contains(":") && InetAddresses.isInetAddress(aAddress.trim().replaceFirst("%.*$", ""));
    }

    public static Optional<InetAddress> getLoopbackAddress() {
        return Optional.ofNullable(InetAddress.getLoopbackAddress());
    }

    /** The IPv4 addresses of the interfaces that are up, loopback left out. */
    public static List<String> getLocalNetworkIps() throws SocketException {
        List<String> ips = new ArrayList<>();
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nic.isUp() || nic.isLoopback()) {
                continue;
            }
            for (InetAddress addr : Collections.list(nic.getInetAddresses())) {
                if (addr instanceof Inet4Address) {
                    ips.add(addr.getHostAddress());
                }
            }
        }
        return ips;
    }

    /** getLocalNetworkIps() joined by commas; the loopback address if there are none. */
    public static String getLocalNetworkIp() throws IOException {
        List<String> ips = getLocalNetworkIps();
        return ips.isEmpty() ? InetAddress.getLoopbackAddress().getHostAddress() : String.join(",", ips);
    }

    /** The first address (IPv4 first) of the interface with this name or display name. */
    public static InetAddress getIpByNICDisplayName(String aName) throws SocketException {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Either the system name (such as "eth0") or the display name matches. aName must not
            // be null, or equals throws NullPointerException.
            if (!aName.equals(nic.getDisplayName()) && !aName.equals(nic.getName())) {
                continue;
            }
            List<InetAddress> addrs = Collections.list(nic.getInetAddresses());
            // An IPv4 address wins. An IPv6-only interface returns its first address. An interface
            // with no address throws, and no later interface with the same name is tried.
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet4Address) {
                    return addr;
                }
            }
            if (!addrs.isEmpty()) {
                return addrs.get(0);
            }
            throw new SocketException("Network interface " + aName + " has no address.");
        }
        throw new SocketException("No network interface named " + aName);
    }

    /** The MAC address ("AA:BB:..") of the interface holding the IP; "" if none is found. */
    public static String getMacAddressByIp(String aIp) throws IOException {
        // getByName also resolves host names, not only literals. getByInetAddress gives null when
        // no interface holds the address.
        NetworkInterface nic = NetworkInterface.getByInetAddress(InetAddress.getByName(aIp));
        // Interfaces without a hardware address, loopback for instance, give null, so the result
        // is "".
        byte[] mac = nic == null ? null : nic.getHardwareAddress();
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // & 0xFF turns each signed byte into 0..255, so -1 prints "FF" and not a sign-extended
            // value. For example, {0x00, 0x1A, -1} gives "00:1A:FF".
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }
}
