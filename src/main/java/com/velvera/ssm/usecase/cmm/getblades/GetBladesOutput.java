/*
 * Result holder for a blade list; bladeInfos stays null until setBladeInfos is called, and the
 * getter returns the stored list itself.
 */
package com.velvera.ssm.usecase.cmm.getblades;

import com.velvera.ssm.bmc.cmm.blades.data.BladeInfo;
import com.velvera.ssm.domain.usecase.Output;

import java.util.List;

public class GetBladesOutput implements Output {
    private List<BladeInfo> bladeInfos;
    
    public List<BladeInfo> getBladeInfos() {
        return bladeInfos;
    }

    public void setBladeInfos(List<BladeInfo> bladeInfos) {
        this.bladeInfos = bladeInfos;
    }
}
