/*
 * Mutable input carrying the host oid and an optional desired CmmBladeState for a blade query.
 */
package com.velvera.ssm.usecase.cmm.getblades;

import com.velvera.ssm.bmc.cmm.blades.data.CmmBladeState;
import com.velvera.ssm.domain.usecase.Input;

import java.util.Optional;

public class GetBladesInput implements Input {
    private int hostOid;
    /**
     * Starts as Optional.empty(), so a caller that never sets a state reads an empty Optional
     * rather than null.
     */
    private Optional<CmmBladeState> desiredState = Optional.empty();

    public int getHostOid() {
        return hostOid;
    }

    public void setHostOid(int hostOid) {
        this.hostOid = hostOid;
    }

    public Optional<CmmBladeState> getDesiredState() {
        return desiredState;
    }

    public void setDesiredState(Optional<CmmBladeState> desiredState) {
        this.desiredState = desiredState;
    }
}
