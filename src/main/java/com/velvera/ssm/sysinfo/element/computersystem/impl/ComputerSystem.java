/*
 * Value object built from one computer system record. It keeps the name, system type and serial
 * number, and tells from the system type whether the system is 64-bit.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.element.ElementRecord;

/**
 * The first computer system record.
 */
public class ComputerSystem implements IElement {
    private final String mName;
    private final String mSystemType;
    private final String mSerialNumber;

    public ComputerSystem(String[] aRecord) {
        mName = ElementRecord.get(aRecord, "Name");
        mSystemType = ElementRecord.get(aRecord, "System Type");
        mSerialNumber = ElementRecord.get(aRecord, "Serial Number");
    }

    public String getName() {
        return mName;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * True for a 64-bit system type such as "x64-based PC".
     */
    public boolean is64BitOS() {
        // Any occurrence of 64 counts, so "X86-based PC" gives false and "x64-based PC" gives
        // true.
        return mSystemType.contains("64");
    }
}
