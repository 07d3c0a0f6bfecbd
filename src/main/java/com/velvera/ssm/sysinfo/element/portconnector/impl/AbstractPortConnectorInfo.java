/*
 * Defines the five-column port connector record and holds the support object that subclasses read
 * system data through.
 */
package com.velvera.ssm.sysinfo.element.portconnector.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the port connector readers.
 */
public abstract class AbstractPortConnectorInfo extends AbstractElementInfo {
    /**
     * Set by the subclass constructor; PortConnectorInfo stores it but does not read it.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Internal Reference Designator",
        "Internal Connector Type",
        "External Reference Designator",
        "External Connector Type",
        "Port Type"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
