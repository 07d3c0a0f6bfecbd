/*
 * Gives display text for SMBIOS values through one shared instance whose bundle loads when the
 * class initialises, and falls back to the key itself when no text exists.
 */
package com.velvera.ssm.sysinfo.smbios;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels and value names of the SMBIOS structures, from smbios.properties beside this class.
 */
public class SMBiosResource {
    private static final SMBiosResource INSTANCE = new SMBiosResource();
    /**
     * Loaded by the constructor of the static instance, so a missing bundle makes class
     * initialisation fail rather than a single lookup.
     */
    private final ResourceBundle mBundle = ResourceBundle.getBundle("com.velvera.ssm.sysinfo.smbios.smbios");

    private SMBiosResource() {
    }

    public static SMBiosResource getInstance() {
        return INSTANCE;
    }

    /**
     * The text of the key, or the key itself when the file has none.
     */
    public String getString(String aKey) {
        try {
            return mBundle.getString(aKey);
        } catch (MissingResourceException e) {
            return aKey;
        }
    }
}
