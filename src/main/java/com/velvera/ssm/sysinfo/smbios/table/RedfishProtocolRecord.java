package com.velvera.ssm.sysinfo.smbios.table;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * The protocol specific data of a Redfish over IP record (DSP0270): the service address
 * format at offset 34, the address at 35 and the port at 51.
 */
public class RedfishProtocolRecord {
    private final byte[] mData;

    public RedfishProtocolRecord(byte[] aData) {
        mData = aData;
    }

    private int getByte(int aOffset) {
        return (aOffset < mData.length) ? (mData[aOffset] & 0xff) : 0;
    }

    public String getServiceIpAddress() {
        int length = (2 == getByte(34)) ? 16 : 4;
        try {
            return InetAddress.getByAddress(Arrays.copyOfRange(mData, 35, 35 + length)).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public int getServiceIpPort() {
        return getByte(51) | (getByte(52) << 8);
    }
}
