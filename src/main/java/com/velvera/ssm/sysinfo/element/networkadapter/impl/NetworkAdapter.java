/*
 * Mutable holder for one network interface's settings. All string fields start as "" and the IPv6
 * list starts empty, so a fresh object prints and reads without nulls. toString joins the main
 * fields into one line for display or logs.
 */
package com.velvera.ssm.sysinfo.element.networkadapter.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one network interface, as the OS commands give them.
 */
public class NetworkAdapter {
    private String mName = "";
    private String mMacAddress = "";
    private String mIpV4Address = "";
    private String mIpSubnet = "";
    /**
     * The list is held by reference. getIpV6Address returns the live list, so adding to it changes
     * this adapter, and setIpV6Address keeps the caller's list without copying it.
     */
    private List<String> mIpV6Address = new ArrayList<>();
    private String mDefaultIpGateway = "";
    private String mDhcpEnabled = "";
    private String mDhcpServer = "";

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String aMacAddress) {
        mMacAddress = aMacAddress;
    }

    public String getIpV4Address() {
        return mIpV4Address;
    }

    public void setIpV4Address(String aIpV4Address) {
        mIpV4Address = aIpV4Address;
    }

    public String getIpSubnet() {
        return mIpSubnet;
    }

    public void setIpSubnet(String aIpSubnet) {
        mIpSubnet = aIpSubnet;
    }

    public List<String> getIpV6Address() {
        return mIpV6Address;
    }

    public void setIpV6Address(List<String> aIpV6Address) {
        // Passing null here makes toString print "null" in place of the list.
        mIpV6Address = aIpV6Address;
    }

    public String getDefaultIpGateway() {
        return mDefaultIpGateway;
    }

    public void setDefaultIpGateway(String aDefaultIpGateway) {
        mDefaultIpGateway = aDefaultIpGateway;
    }

    public String getDhcpEnabled() {
        return mDhcpEnabled;
    }

    public void setDhcpEnabled(String aDhcpEnabled) {
        mDhcpEnabled = aDhcpEnabled;
    }

    public String getDhcpServer() {
        return mDhcpServer;
    }

    public void setDhcpServer(String aDhcpServer) {
        mDhcpServer = aDhcpServer;
    }

    @Override
    public String toString() {
        // Prints name, MAC, IPv4 address, "/" and subnet, then the IPv6 list in List.toString
        // form; with every field at its default the result is "  /" followed by " []".
        return mName + " " + mMacAddress + " " + mIpV4Address + "/" + mIpSubnet + " " + mIpV6Address;
    }
}
