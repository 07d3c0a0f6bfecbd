/*
 * Takes a snapshot of five values from one operating system record and keeps them in final fields,
 * so the object never changes after construction. Values are looked up by the literal column
 * labels of AbstractOperatingSystemInfo. getType derives the Linux family from the stored caption
 * text.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first operating system record.
 */
public class OperatingSystem implements IElement {
    private final String mCaption;
    private final String mFreeVirtualMemory;
    private final String mFreePhysicalMemory;
    private final String mTotalVisibleMemorySize;
    private final String mTotalVirtualMemorySize;

    /**
     * The label strings must match the record's column names exactly, or the lookups will not find
     * their columns.
     */
    public OperatingSystem(String[] aRecord) {
        mCaption = ElementRecord.get(aRecord, "Caption");
        mFreeVirtualMemory = ElementRecord.get(aRecord, "Free Virtual Memory");
        mFreePhysicalMemory = ElementRecord.get(aRecord, "Free Physical Memory");
        mTotalVisibleMemorySize = ElementRecord.get(aRecord, "Total Visible Memory Size");
        mTotalVirtualMemorySize = ElementRecord.get(aRecord, "Total Virtual Memory Size");
    }

    public String getCaption() {
        return mCaption;
    }

    public String getFreeVirtualMemory() {
        return mFreeVirtualMemory;
    }

    public String getFreePhysicalMemory() {
        return mFreePhysicalMemory;
    }

    public String getTotalVisibleMemorySize() {
        return mTotalVisibleMemorySize;
    }

    public String getTotalVirtualMemorySize() {
        return mTotalVirtualMemorySize;
    }

    /**
     * The Linux family the caption names.
     */
    public OSTypeEnum getType() {
        // Parses the caption again on each call, so the result depends only on the caption text
        // held here.
        return OSTypeEnum.parseType(mCaption);
    }
}
