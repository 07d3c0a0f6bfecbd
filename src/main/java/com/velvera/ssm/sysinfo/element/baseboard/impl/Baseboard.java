/*
 * Holds the model, manufacturer and version copied from a baseboard record at construction.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first baseboard record.
 */
public class Baseboard implements IElement {
    private final String mModel;
    private final String mManufacturer;
    private final String mVersion;

    public Baseboard(String[] aRecord) {
        // The model comes from the Product field, not from Product Name.
        mModel = ElementRecord.get(aRecord, "Product");
        // Missing fields and null values come back as "" from ElementRecord.get, so the getters
        // never return null; a null record throws.
        mManufacturer = ElementRecord.get(aRecord, "Manufacturer");
        mVersion = ElementRecord.get(aRecord, "Version");
    }

    public String getModel() {
        return mModel;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getVersion() {
        return mVersion;
    }
}
