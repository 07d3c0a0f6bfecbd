/*
 * Value object that keeps only the Manufacturer field of one BIOS record, looked up by that
 * display name when it is built.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first BIOS record.
 */
public class Bios implements IElement {
    private final String mManufacturer;

    public Bios(String[] aRecord) {
        mManufacturer = ElementRecord.get(aRecord, "Manufacturer");
    }

    public String getManufacturer() {
        return mManufacturer;
    }
}
