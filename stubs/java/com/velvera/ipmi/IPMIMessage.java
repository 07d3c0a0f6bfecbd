/* Stand-in for the BMC access library (com.velvera.ipmi): not the real library. */
package com.velvera.ipmi;

/**
 * An IPMI request (network function, command, data) or its response (completion code, data).
 */
public class IPMIMessage {
    public int netFn;
    public int cmd;
    public int completionCode;
    public byte[] data;

    public IPMIMessage(int aNetFn, int aCmd, byte[] aData) {
        netFn = aNetFn;
        cmd = aCmd;
        data = aData;
    }
}
