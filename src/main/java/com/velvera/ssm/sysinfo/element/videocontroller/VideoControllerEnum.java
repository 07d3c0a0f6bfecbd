/*
 * Video controller keys that pair each WMI property with its column label; the 15 labels match
 * AbstractVideoControllerInfo's fields after Name, which has no key here.
 */
package com.velvera.ssm.sysinfo.element.videocontroller;

import com.velvera.ssm.sysinfo.core.IAttribute;

/**
 * Video controller keys: WMI property name and display name.
 */
public enum VideoControllerEnum implements IAttribute {
    DESCRIPTION("Description", "Description"),
    ADAPTER_DAC_TYPE("AdapterDACType", "Adapter DAC Type"),
    VIDEO_PROCESSOR("VideoProcessor", "Video Processor"),
    DRIVERS("InstalledDisplayDrivers", "Installed Display Drivers"),
    DRIVER_DATE("DriverDate", "Driver Date"),
    DRIVER_VERSION("DriverVersion", "Driver Version"),
    INF_FILENAME("InfFilename", "INF Filename"),
    INF_SECTION("InfSection", "INF Section"),
    ADAPTER_RAM("AdapterRAM", "Adapter RAM"),
    /**
     * Property and label differ here: CurrentBitsPerPixel is shown as "Bits Per Pixel".
     */
    BITS_PER_PIXEL("CurrentBitsPerPixel", "Bits Per Pixel"),
    /**
     * REFREST_RATE reads CurrentRefreshRate under the label "Current Refresh Rate".
     */
    REFREST_RATE("CurrentRefreshRate", "Current Refresh Rate"),
    MAX_REFRESH_RATE("MaxRefreshRate", "Max Refresh Rate"),
    MIN_REFRESH_RATE("MinRefreshRate", "Min Refresh Rate"),
    MONOCHROME("Monochrome", "Monochrome"),
    VIDEO_MODE("VideoModeDescription", "Video Mode Description");

    private final String mName;
    private final String mDisplayName;

    VideoControllerEnum(String aName, String aDisplayName) {
        mName = aName;
        mDisplayName = aDisplayName;
    }

    /**
     * Gives the WMI property name, as opposed to the column label that getDisplayName gives.
     */
    public String getName() {
        return mName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }
}
