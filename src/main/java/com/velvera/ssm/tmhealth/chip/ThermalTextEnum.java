/*
 * Maps thermal status levels to an index, a display name and a default exit code. It resolves a
 * level from a constant name or an index and falls back to NA when nothing matches.
 */
package com.velvera.ssm.tmhealth.chip;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ThermalTextEnum {
    NA(0, "NA", 0),
    LOW(1, "Low", 0),
    MEDIUM(2, "Medium", 0),
    HIGH(3, "High", 1),
    OVERHEAT(4, "OverHeat", 2);
    
    private static Logger logger = LoggerFactory.getLogger(ThermalTextEnum.class);

    private int mIndex = 0;

    private String mDisplayName = "NA";

    private int mDefaultExitCode = 0;
    
    private ThermalTextEnum(int aIndex, String aDisplayName, int aDefaultExitCode) {
        mIndex = aIndex;
        mDisplayName  = aDisplayName;
        mDefaultExitCode = aDefaultExitCode;
                
    }
    
    public int getIndex() {
        return mIndex;
    }
    
    public String getDisplayName() {
        return mDisplayName;
    }

    public int getDefaultExitCode() {
        return mDefaultExitCode;
    }
    
    /**
     * Matches the constant name, not the display name, and is case-sensitive: "OVERHEAT" gives
     * OVERHEAT, but "OverHeat" or null give NA and log a warning.
     */
    public static ThermalTextEnum parseString(String aStr){
        ThermalTextEnum[] values = values();
        ThermalTextEnum result = NA;
        boolean found = false;
        for (ThermalTextEnum e : values) {
            if (e.toString().equals(aStr)) {
                result = e;
                found = true;
                break;
            }
        }
        if(!found){
            logger.warn("ThermalTextEnum  is out of range, value = {}", aStr);
        }
        return result;
    }
    
    /**
     * Overloads the built-in valueOf(String). An unknown index such as 7 quietly returns NA, while
     * 3 gives HIGH.
     */
    public static ThermalTextEnum valueOf(int value) {
        ThermalTextEnum[] values = ThermalTextEnum.values();
        ThermalTextEnum result  = NA;
        for(ThermalTextEnum e:values){
            if (e.getIndex() == value) {
                result = e;
                break;
            }
        }
        return result;
    }
}
