/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/** LAN parameters of the BMC; those not asked for are null. */
public class LanConfiguration {
    private final String mIP;
    private final String mMac;

    public LanConfiguration(String aIP, String aMac) {
        mIP = aIP;
        mMac = aMac;
    }

    public String getIP() {
        return mIP;
    }

    public String getMac() {
        return mMac;
    }
}
