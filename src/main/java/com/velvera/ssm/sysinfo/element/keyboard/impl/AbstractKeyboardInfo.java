/*
 * Supplies the fixed column names of a keyboard record, so each platform reader fills a String
 * array whose positions line up with these labels.
 */
package com.velvera.ssm.sysinfo.element.keyboard.impl;

import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;

import java.util.Arrays;

/**
 * Base of the keyboard readers.
 */
public abstract class AbstractKeyboardInfo extends AbstractElementInfo {
    /**
     * Record fields in order; the platform readers give their values in this order.
     */
    private static String[] displayFields = {
        "Name",
        "Description",
        "Layout"
    };

    @Override
    public String[] getDisplayFields() {
        // Returns a copy, so a caller that edits the array cannot change the shared static list.
        return Arrays.copyOf(displayFields, displayFields.length);
    }
}
