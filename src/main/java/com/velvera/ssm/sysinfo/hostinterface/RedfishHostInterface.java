/*
 * Mutable holder for the address and port at which the Redfish service is reached; the address
 * starts as null and the port as 0 until they are set.
 */
package com.velvera.ssm.sysinfo.hostinterface;

/**
 * Where the BMC's Redfish service answers the host.
 */
public class RedfishHostInterface {
    private String mAddress;
    private int mPort;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String aAddress) {
        mAddress = aAddress;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int aPort) {
        mPort = aPort;
    }
}
