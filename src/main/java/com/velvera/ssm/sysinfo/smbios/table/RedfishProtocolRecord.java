/*
 * Reads the Redfish service address and port out of the raw data of one protocol record, as handed
 * over by Type42.
 */
package com.velvera.ssm.sysinfo.smbios.table;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * The protocol specific data of a Redfish over IP record (DSP0270): the service address
 * format at offset 51, the address at 52 and the port at 84.
 */
public class RedfishProtocolRecord {
    private final byte[] mData;

    public RedfishProtocolRecord(byte[] aData) {
        mData = aData;
    }

    private int getByte(int aOffset) {
        // Offsets past the data read as 0, so a short record gives port 0 and the 4-byte address
        // length.
        return (aOffset < mData.length) ? (mData[aOffset] & 0xff) : 0;
    }

    public String getServiceIpAddress() {
        // Format 2 means IPv6 and 16 bytes; any other value is read as 4 IPv4 bytes.
        int length = (2 == getByte(51)) ? 16 : 4;
        try {
            return InetAddress.getByAddress(Arrays.copyOfRange(mData, 52, 52 + length)).getHostAddress();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    public int getServiceIpPort() {
        // Little-endian, so bytes 0xBB then 0x01 give 443.
        return getByte(84) | (getByte(85) << 8);
    }
}
