/*
 * Maps each hardware component kind to a one-letter short name, a display name and the plugin
 * action that checks it, and runs that action through AdminUtil.executePlugin. PROCESSOR and
 * MEMORY also supply a default BIOS log condition string. Lookups by short name or display name
 * fall back to UNKNOWN when nothing matches, and each check can add a one-line result to an
 * optional debug buffer.
 */
package com.velvera.ssm.agent.plugin.compound;

import com.velvera.ssm.agent.AdminUtil;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.IPluginState;

public enum ComponentTypeEnum {
    /**
     * The first two constants share the short name 'b' and the display name, so lookups by either
     * one stop at BUILTIN_SENSOR_ALL, which is declared first.
     */
    BUILTIN_SENSOR_ALL      ('b', "Built-in sensor",    "health_all"),
    BUILTIN_SENSOR_BY_TYPE  ('b', "Built-in sensor",    "health_by_type"),
    PROCESSOR               ('p', "Processor",          "processor_health")     {   @Override public String getBioslogCondition() { return "p1d0";  }  },
    /**
     * The default holds two comma-separated parts: the one before the comma is for the lower-case
     * 'm' key and the one after it is for 'M'. CompoundHealthPlugin splits the string at that
     * comma.
     */
    MEMORY                  ('m', "Memory",             "memory_health")        {   @Override public String getBioslogCondition() { return "m1d1,M1d0"; }  },
    STORAGE                 ('d', "Storage",            "storage_health_allinone"), 
    UNKNOWN                 ('x', "Unknown",            null);
    
    private final char          mShortName;
    private final String        mFullname;  
    private final String        mActionName;

    
    
    private ComponentTypeEnum(char aShortName, String aFullName, String aActionName) {
        this.mShortName = aShortName;
        this.mFullname = aFullName;
        this.mActionName = aActionName;
    }

    public String getActionName() {
        return mActionName;
    }
    
    public String getFullName() {
        return mFullname;
    }
    
    public char getShortName() {
        return mShortName;
    }


    /**
     * Scans the constants in declaration order and returns the first match, or UNKNOWN for an
     * unmatched char; valueOf('b') gives BUILTIN_SENSOR_ALL.
     */
    public static ComponentTypeEnum valueOf(char aShortName) {
        ComponentTypeEnum[]  values = ComponentTypeEnum.values();
        ComponentTypeEnum    result = ComponentTypeEnum.UNKNOWN;
        
        for (ComponentTypeEnum e : values) {
            if (e.getShortName() == aShortName) {
                result = e;
                break;
            }
        }
        
        return result;
    }    
    
    /**
     * Compares the whole display name exactly and is case-sensitive, so "processor" gives UNKNOWN;
     * a null argument also gives UNKNOWN.
     */
    public static ComponentTypeEnum parseString(String aFullName) {
        if(null == aFullName) {
            return UNKNOWN;
        }
        
        ComponentTypeEnum[]  values = ComponentTypeEnum.values();
        ComponentTypeEnum    result = ComponentTypeEnum.UNKNOWN;
        
        for (ComponentTypeEnum e : values) {
            if (e.getFullName().equals(aFullName)) {
                result = e;
                break;
            }
        }
        return result;
    }    
    
    /**
     * Constants without an override return null here.
     */
    public String getBioslogCondition() {
        return null;
    }
    
    /**
     * The arguments array is passed unchanged to the action named by this constant; the returned
     * state is logged to the buffer before being returned.
     */
    public IPluginState checkHealth(IPluginExecutionContext aPEC, String[] aArguments, StringBuilder aDebugBuffer) {
        IPluginState status = AdminUtil.executePlugin(aPEC, this.getActionName(), aArguments);
        
        appendDebugMessage(this, status, aDebugBuffer);
        return status;
    }
    
    
    private static void appendDebugMessage(ComponentTypeEnum aType, IPluginState aStatus, StringBuilder aDebugBuffer) {
        // With a null buffer nothing is written. Otherwise it appends ">> Check <display name> is
        // <exit code>: <summary>" with no separator after it.
        if (null != aDebugBuffer) {
            aDebugBuffer.append(">> Check ").append(aType.getFullName()).append(" is ").append(aStatus.getExitCode()).append(": ").append(aStatus.getSummary());
        }
    }
}
