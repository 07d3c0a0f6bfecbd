/*
 * Value object holding the Description column of one time zone row, fetched by label through
 * ElementRecord; Standard Name is not kept.
 */
package com.velvera.ssm.sysinfo.element.timezone.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first time zone record.
 */
public class TimeZone implements IElement {
    private final String mDescription;

    public TimeZone(String[] aRecord) {
        mDescription = ElementRecord.get(aRecord, "Description");
    }

    public String getDescription() {
        return mDescription;
    }
}
