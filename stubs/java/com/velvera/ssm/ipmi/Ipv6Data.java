/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/** One IPv6 address of the BMC. */
public class Ipv6Data {
    private final String mAddress;
    private final int mPrefixLength;
    private final Ipv6AddressTypeEnum mAddressType;

    public Ipv6Data(String aAddress, int aPrefixLength, Ipv6AddressTypeEnum aAddressType) {
        mAddress = aAddress;
        mPrefixLength = aPrefixLength;
        mAddressType = aAddressType;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getPrefixLength() {
        return mPrefixLength;
    }

    public Ipv6AddressTypeEnum getAddressType() {
        return mAddressType;
    }
}
