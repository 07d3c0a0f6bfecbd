/*
 * Two-column layout shared by the system configuration option readers, plus a support field that
 * subclass constructors set and that starts as null.
 */
package com.velvera.ssm.sysinfo.element.syscfgopt.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the system configuration option readers.
 */
public abstract class AbstractSysCfgOptionInfo extends AbstractElementInfo {
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Option 1",
        "Option 2"
    };

    /**
     * A copy per call keeps the static labels fixed.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
