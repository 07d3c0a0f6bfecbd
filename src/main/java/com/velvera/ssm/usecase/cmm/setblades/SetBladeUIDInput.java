/*
 * Mutable input for a blade UID change: host oid, blade id, a location string and the flag, each
 * with a plain getter and setter.
 */
package com.velvera.ssm.usecase.cmm.setblades;

import com.velvera.ssm.domain.usecase.Input;

public class SetBladeUIDInput implements Input {
    /**
     * Fields keep Java defaults until set: location is null, hostOid and bladeId are 0, and
     * uidFlag is false.
     */
    private String location;
    private int hostOid;
    private boolean uidFlag;
    private int bladeId;
    
    public String getLocation() {
       return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getHostOid() {
        return hostOid;
    }

    public void setHostOid(int hostOid) {
        this.hostOid = hostOid;
    }

    public boolean isUidFlag() {
        return uidFlag;
    }

    public void setUidFlag(boolean uidFlag) {
        this.uidFlag = uidFlag;
    }
    
    public int getBladeId() {
        return bladeId;
    }

    public void setBladeId(int bladeId) {
        this.bladeId = bladeId;
    }
}
