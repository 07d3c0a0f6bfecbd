/*
 * SNMP trap versions whose toString returns a readable label instead of the constant name.
 */
package com.velvera.ssm.agent;

public enum SNMPTrapVersionEnum {
    v1("SNMPv1 Trap"),
    v3("SNMPv3 Trap");

    String name;

    private SNMPTrapVersionEnum(String aName) {
        name = aName;
    }

    public String toString() {
        return name;
    }
}
