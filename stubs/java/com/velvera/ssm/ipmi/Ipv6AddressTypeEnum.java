/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

public enum Ipv6AddressTypeEnum {
    GLOBAL, UNIQUE_LOCAL, LINK_LOCAL
}
