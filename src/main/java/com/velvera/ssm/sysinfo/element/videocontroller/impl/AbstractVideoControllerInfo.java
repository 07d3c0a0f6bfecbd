/*
 * Sixteen-column video controller layout shared by the readers, plus getFirst, which wraps the
 * first row in a VideoController exposing the video mode description.
 */
package com.velvera.ssm.sysinfo.element.videocontroller.impl;

import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the video controller readers.
 */
public abstract class AbstractVideoControllerInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Adapter DAC Type",
        "Video Processor",
        "Installed Display Drivers",
        "Driver Date",
        "Driver Version",
        "INF Filename",
        "INF Section",
        "Adapter RAM",
        "Bits Per Pixel",
        "Current Refresh Rate",
        "Max Refresh Rate",
        "Min Refresh Rate",
        "Monochrome",
        "Video Mode Description"
    };

    /**
     * Returns a copy per call; index 0 is Name and index 15 is Video Mode Description, the column
     * that VideoController reads.
     */
    @Override
    public String[] getDisplayFields() {
        return Arrays.copyOf(displayFields, displayFields.length);
    }

    /**
     * The first record as a value object; null when there is none.
     */
    @Override
    public IElement getFirst() {
        // Rereads on each call and returns null when there are no rows; only row 0 is used.
        String[][] records = getRecords();
        return (0 == records.length) ? null : new VideoController(records[0]);
    }
}
