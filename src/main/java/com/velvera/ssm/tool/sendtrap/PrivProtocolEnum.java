/*
 * Maps privacy protocol names from configuration text to SNMP4J privacy protocol OIDs; "AES" is
 * the 128-bit variant. NONE carries a null OID. createUsmUser ignores any privacy protocol unless
 * authentication is also set.
 */
package com.velvera.ssm.tool.sendtrap;

import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.smi.OID;

/**
 * SNMPv3 privacy protocols offered for traps, by the names stored in polling.properties.
 */
public enum PrivProtocolEnum {
    NONE("None", null),
    AES("AES", PrivAES128.ID),
    AES192("AES192", PrivAES192.ID),
    AES256("AES256", PrivAES256.ID);

    private final String mName;
    private final OID mOid;

    PrivProtocolEnum(String aName, OID aOid) {
        mName = aName;
        mOid = aOid;
    }

    public String getName() {
        return mName;
    }

    public OID getOid() {
        return mOid;
    }

    /**
     * The protocol of that name; NONE for an unknown name.
     */
    public static PrivProtocolEnum get(String aName) {
        // Case-sensitive exact match; an unknown or null name gives NONE, not an error.
        for (PrivProtocolEnum e : values()) {
            if (e.mName.equals(aName)) {
                return e;
            }
        }
        return NONE;
    }

    @Override
    public String toString() {
        return mName;
    }
}
