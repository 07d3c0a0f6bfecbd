/*
 * Maps authentication protocol names, as stored in configuration text, to SNMP4J authentication
 * protocol OIDs for SendTrapFactory.createUsmUser. NONE carries a null OID, and createUsmUser
 * treats it as no authentication.
 */
package com.velvera.ssm.tool.sendtrap;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.smi.OID;

/**
 * SNMPv3 authentication protocols offered for traps, by the names stored in polling.properties.
 */
public enum AuthProtocolEnum {
    NONE("None", null),
    SHA224("SHA224", AuthHMAC128SHA224.ID),
    SHA256("SHA256", AuthHMAC192SHA256.ID),
    SHA384("SHA384", AuthHMAC256SHA384.ID),
    SHA512("SHA512", AuthHMAC384SHA512.ID);

    private final String mName;
    private final OID mOid;

    AuthProtocolEnum(String aName, OID aOid) {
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
    public static AuthProtocolEnum get(String aName) {
        // Names match exactly and case-sensitively, so "sha256" or null falls back to NONE instead
        // of failing.
        for (AuthProtocolEnum e : values()) {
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
