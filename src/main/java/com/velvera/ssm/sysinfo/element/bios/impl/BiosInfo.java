/*
 * BIOS reader whose records come from a DmiBiosInfo made anew on each getRecords call. The support
 * given to the constructor goes into the inherited mSysInfoSupport field.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

/**
 * The BIOS record of the SMBIOS type 0 structure, as dmidecode decodes it; the subclasses add to
 * it.
 */
public class BiosInfo extends AbstractBiosInfo {

    public BiosInfo(ISysInfoSupport aSysInfoSupport) {
        mSysInfoSupport = aSysInfoSupport;
    }

    public String[][] getRecords() {
        return new DmiBiosInfo().getRecords();
    }
}
