/*
 * Shared base of the computer system readers. It fixes the 20 record fields, checks whether the
 * collaborators a subclass needs are present, and wraps the first record in a ComputerSystem. The
 * three fields start null, and containsNullObject is what fills mSmBiosProvider, so it has to run
 * before that field is used.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.computersystem.IComputerSystemInfo;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;

import java.util.Arrays;

/**
 * Base of the computer system readers.
 */
public abstract class AbstractComputerSystemInfo extends AbstractElementInfo implements IComputerSystemInfo {
    protected IElementInfoFactory mElementFactory = null;
    protected ISysInfoSupport mSysInfoSupport = null;
    /**
     * Written by containsNullObject on each call rather than by a constructor.
     */
    protected ISmBiosProvider mSmBiosProvider = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name", "System Type", "Description", "Manufacturer", "Model", "Number Of Processors", "Total Physical Memory",
        "Bootup State", "User Name", "Domain", "Primary Owner Contact", "Primary Owner Name", "UUID", "Asset Tag",
        "Version", "Serial Number", "SKU Number", "Family", "Product Model", "Product Serial Number"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * True when the factory, the support or its SMBIOS provider is missing; otherwise the
     * provider is kept in mSmBiosProvider.
     */
    protected boolean containsNullObject() {
        // The provider is read again on every call, and a null support counts as a missing
        // provider. For example, a factory plus a support with no SMBIOS provider gives true.
        mSmBiosProvider = (null != mSysInfoSupport) ? mSysInfoSupport.getSmBiosProvider() : null;
        return (null == mElementFactory) || (null == mSmBiosProvider);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // getRecords runs on each call; only records[0] is wrapped, and an empty array gives null.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new ComputerSystem(records[0]);
    }
}
