/*
 * Defines the fifteen-column system power supply record and holds the support object that
 * subclasses read system data through. Platform readers fill rows in this column order; the
 * columns named by SysPowerSupplyEnum labels sit among others such as Name, Asset Tag and
 * Revision.
 */
package com.velvera.ssm.sysinfo.element.powersupply.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the system power supply readers.
 */
public abstract class AbstractSysPowerSupplyInfo extends AbstractElementInfo {
    /**
     * Set by the subclass constructor; SysPowerSupplyInfo stores it but does not read it.
     */
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Power Unit Group",
        "Location",
        "Name",
        "Manufacturer",
        "Serial Number",
        "Asset Tag",
        "Model Part Number",
        "Revision",
        "Max Power Capacity",
        "Status",
        "Input Voltage Probe Handle",
        "Cooling Device Handle",
        "Input Current Probe Handle",
        "Power Supply Status",
        "Power Supply Index"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so callers cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
