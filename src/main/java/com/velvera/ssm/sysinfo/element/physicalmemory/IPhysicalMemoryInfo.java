package com.velvera.ssm.sysinfo.element.physicalmemory;

import com.velvera.ssm.sysinfo.core.IElementInfo;

import java.math.BigDecimal;

/**
 * Reader of the memory device records.
 */
public interface IPhysicalMemoryInfo extends IElementInfo {
    /**
     * Sum of the module sizes in KB.
     */
    BigDecimal getTotalCapacity();

    /**
     * Number of installed modules.
     */
    int getTotalCount();
}
