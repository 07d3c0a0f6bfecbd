package com.velvera.ssm.sysinfo.element.processor;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the processor records.
 */
public interface IProcessorInfo extends IElementInfo {
    /**
     * Number of processor records.
     */
    int getTotalCount();

    /**
     * "x64-based PC" or "X86-based PC", after the running JVM's architecture.
     */
    String getSystemType();
}
