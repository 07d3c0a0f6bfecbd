/*
 * Value object taken from one chassis row that exposes only the boot-up state and the asset tag.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first chassis record.
 */
public class SystemEnclosure implements IElement {
    private final String mBootupState;
    private final String mAssetTag;

    /**
     * Both values are fetched by column label through ElementRecord.
     */
    public SystemEnclosure(String[] aRecord) {
        mBootupState = ElementRecord.get(aRecord, "Boot-up State");
        mAssetTag = ElementRecord.get(aRecord, "Asset Tag");
    }

    public String getBootupState() {
        return mBootupState;
    }

    public String getAssetTag() {
        return mAssetTag;
    }
}
