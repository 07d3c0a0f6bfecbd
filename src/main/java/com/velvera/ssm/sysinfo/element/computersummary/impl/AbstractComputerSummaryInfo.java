/*
 * Shared base of the computer summary readers. It fixes the 24 summary fields and gives subclasses
 * helpers that fetch other element readers by name and take single values from them. getElement
 * picks the injected factory, or the platform default when none was given. The typed helpers cast
 * either the reader's first element or, for the network reader, the reader itself to the class
 * that holds the wanted value.
 */
package com.velvera.ssm.sysinfo.element.computersummary.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IAttribute;
import com.velvera.ssm.sysinfo.core.IElementInfo;
import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.ElementRecord;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.AbstractNetworkAdapterInfo;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.timezone.impl.TimeZone;
import com.velvera.ssm.sysinfo.element.videocontroller.impl.VideoController;

import java.util.Arrays;

/**
 * Base of the computer summary readers: one record taken from the other elements.
 */
public abstract class AbstractComputerSummaryInfo extends AbstractElementInfo {
    /**
     * Null by default; while it stays null, getElement falls back to the platform default factory.
     */
    protected IElementInfoFactory mElementFactory = null;
    protected ISysInfoSupport mSysInfoSupport = null;

    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name", "System Type", "Description", "Manufacturer", "Model", "Number Of Processors", "User Name", "Domain",
        "Primary Owner Contact", "Primary Owner Name", "UUID", "Asset Tag", "OS Name", "Free Virtual Memory",
        "Free Physical Memory", "Total Physical Memory", "Total Virtual Memory", "Time Zone", "Baseboard Product",
        "Baseboard Manufacturer", "BIOS Version", "BIOS Release Date", "IP Address", "Video Mode"
    };

    @Override
    public String[] getDisplayFields() {
        // Copy of the 24 names. ComputerSummaryInfo fills its values array in exactly this order,
        // so a field added here needs a value in the same slot there.
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The value of the field in the first record; "" when there is no record.
     */
    protected String getDataValue(String[][] aRecords, IAttribute aField) {
        // The length test guards aRecords[0], which would be out of range on an empty array. Only
        // the first record is ever read.
        return (0 == aRecords.length) ? "" : ElementRecord.get(aRecords[0], aField);
    }

    /**
     * getFirst can give null when the element has no record. A cast of null stays null, so callers
     * test each of these results before use.
     */
    protected OperatingSystem getOS() {
        return (OperatingSystem) getElement(SysInfoNameEnum.os).getFirst();
    }

    protected TimeZone getTimeZone() {
        return (TimeZone) getElement(SysInfoNameEnum.timezone).getFirst();
    }

    protected VideoController getVideoController() {
        return (VideoController) getElement(SysInfoNameEnum.videocontroller).getFirst();
    }

    protected String getIPAddress() {
        // Casts the reader itself rather than its first element. The factory's network reader must
        // therefore be an AbstractNetworkAdapterInfo, or the cast throws ClassCastException.
        return ((AbstractNetworkAdapterInfo) getElement(SysInfoNameEnum.network)).getIPAddress();
    }

    /**
     * From the given factory, or the platform one when none was given.
     */
    protected IElementInfo getElement(SysInfoNameEnum aName) {
        // The factory is chosen on every call, so assigning mElementFactory later takes effect at
        // the next lookup.
        IElementInfoFactory factory = (null != mElementFactory) ? mElementFactory : OSPlatform.getDefaultSysInfoFactory();
        return factory.getObject(aName);
    }
}
