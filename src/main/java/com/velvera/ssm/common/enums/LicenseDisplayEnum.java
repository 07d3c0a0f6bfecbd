/*
 * Maps a product key's software name to the name shown to users. The static getDisplayName
 * compares case-sensitively and passes an unknown name through unchanged: "OOB" becomes
 * "Out-of-Band Management", "oob" stays "oob", and null stays null.
 */
package com.velvera.ssm.common.enums;

/**
 * Names shown for product keys, by the software name a key carries.
 */
public enum LicenseDisplayEnum {
    OOB("OOB", "Out-of-Band Management");

    private final String mSWName;
    private final String mDisplayName;

    LicenseDisplayEnum(String aSWName, String aDisplayName) {
        mSWName = aSWName;
        mDisplayName = aDisplayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The display name for that software name; the name itself when none is known.
     */
    public static String getDisplayName(String aSWName) {
        for (LicenseDisplayEnum e : values()) {
            if (e.mSWName.equals(aSWName)) {
                return e.mDisplayName;
            }
        }
        return aSWName;
    }
}
