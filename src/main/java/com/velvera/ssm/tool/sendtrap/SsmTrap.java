/*
 * Holds one trap-table entry as three immutable strings. SsmTrapOidProvider builds one for each
 * valid property line, using the property key as the name and splitting the other two out of its
 * value.
 */
package com.velvera.ssm.tool.sendtrap;

/**
 * One entry of the trap table: the enterprise OID and the specific trap type sent for an event.
 */
public class SsmTrap {

    private final String mName;
    private final String mEnterprise;
    private final String mSpecificType;

    public SsmTrap(String aName, String aEnterprise, String aSpecificType) {
        mName = aName;
        mEnterprise = aEnterprise;
        mSpecificType = aSpecificType;
    }

    public String getName() {
        return mName;
    }

    public String getEnterprise() {
        return mEnterprise;
    }

    public String getSpecificType() {
        return mSpecificType;
    }
}
