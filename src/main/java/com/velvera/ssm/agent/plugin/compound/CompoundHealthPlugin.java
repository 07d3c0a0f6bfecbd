/*
 * Health-check plugin that reads its command-line options, checks their format, and records the
 * per-device count limits and BIOS log conditions in two maps. It then runs one component check,
 * or all of them for type 'a', through ComponentTypeEnum.checkHealth. Each call to execute follows
 * the same order: reset the flags, parse the options, fill the maps, check, then clear the maps
 * and the critical buffer with dispose. For 'a', any CRITICAL result is gathered into one message.
 * When nothing is critical, an OK summary is built from OS, baseboard and memory details, which
 * are cached in static fields shared by all instances.
 */
package com.velvera.ssm.agent.plugin.compound;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.baseboard.impl.Baseboard;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompoundHealthPlugin implements IPlugin {
    private static Logger logger = LoggerFactory.getLogger(CompoundHealthPlugin.class);    
    /**
     * Joins the display name and the action output in a critical message, e.g. "Memory needs
     * attention, <output> ".
     */
    private static String WARNING_STRING = " needs attention, ";

    /**
     * These three caches are filled lazily by the OK summary and are kept for the life of the
     * class; null means not loaded yet.
     */
    private static String                           mMBName = null;
    private static String                           mOSVersion = null;     
    private static Pair<Integer, Double>            mPhysicalMemoryInfo = null;
    
    /**
     * The key is a component short name ("p", "m", "d") and the value is its count limit; checks
     * send -1 when a key is missing.
     */
    private Map<String, Integer>    mCheckDevNumMap = new LinkedHashMap<String, Integer>();
    /**
     * The key is the first letter of each -bc token and the value is the whole token, e.g. "m"
     * maps to "m2d4"; a later token with the same letter replaces an earlier one.
     */
    private Map<String, String>     mBiosLogConditionMap = new LinkedHashMap<String, String>();
    private boolean                 mDebugMode = false;
    private boolean                 mIsCheckRaid = false;
    /**
     * This is non-null only in debug mode, and every checkHealth call appends to it.
     */
    private StringBuilder           mDebugBuffer = null;
    /**
     * Collects one message per critical component for type 'a'; dispose empties it.
     */
    private StringBuilder           mCriticalBuffer = new StringBuilder();
        
    
    public CompoundHealthPlugin() {
    }
    
    @Override
    public IPluginState execute(IPluginExecutionContext aPEC) {
        char type = 0;
        String cn              = null;
        String bc              = null;
        String debugMode       = "0";
        String isCheckRaid     = "0";
        IPluginState status     = null;
        
        CommandLine cl = aPEC.getCommandLine();
        
        // A value equal to the literal "$ARG2$" or an empty value counts as unset. The default is
        // then "p-1,m-1,d-1", which gives every component -1.
        if (cl.hasOption("cn") && !cl.getOptionValue("cn").equals("$ARG2$") && !cl.getOptionValue("cn").equals("")) {
            cn = cl.getOptionValue("cn");
        } else {
            cn = getNotCheckNumberCN();
        }
        
        // When unset, the default becomes "p1d0,m1d1,M1d0". An empty value is kept; it passes the
        // format check and leaves the map empty, so the defaults apply later anyway.
        if (cl.hasOption("bc") && !cl.getOptionValue("bc").equals("$ARG3$")) {
            bc = cl.getOptionValue("bc");
        } else {
            bc = ComponentTypeEnum.PROCESSOR.getBioslogCondition() + "," +
                 ComponentTypeEnum.MEMORY.getBioslogCondition();
        }
        
        // The instance fields outlive one call and dispose does not touch these three, so they are
        // reset here before the options are read.
        mIsCheckRaid = false;
        mDebugMode = false;
        mDebugBuffer = null;
        
        // Only the exact value "1" turns raid checking on; any other value leaves it off. The same
        // rule applies to debug mode below.
        if (cl.hasOption("r") && !cl.getOptionValue("r").equals("$ARG4$")) {
            isCheckRaid = cl.getOptionValue("r");
            if (isCheckRaid.equals("1")) {
                mIsCheckRaid = true;
            } 
        }
        
        
        if (cl.hasOption("d") && !cl.getOptionValue("d").equals("$ARG5$")) {
            debugMode = cl.getOptionValue("d");
            if (debugMode.equals("1")) {
                mDebugMode = true;
                mDebugBuffer = new StringBuilder();
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("CN = {}", cn);
            logger.debug("BC = {}", bc);
            logger.debug("mIsCheckRaid = {}", mIsCheckRaid);
            logger.debug("mDebugMode = {}", mDebugMode);
        }    
        
        // A token with no number, such as "m", or an empty token, such as the one "m2,,p1"
        // produces, throws during parsing and is reported as CRITICAL.
        try {
            fillCheckDevNumMap(cn);
        } catch (Exception e) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Invalid format: -cn " + cn);
        }

        // The whole string must consist of tokens made of a key letter, digits, a unit letter and
        // digits, with optional commas between them. "m2d4,p1d3,M1h1" matches and so does the
        // empty string, while "m2d4;p1" fails.
        if (!Pattern.matches("(([MmPpd]\\d+[msMdhy]\\d+)+,?)*", bc)) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Invalid format: -bc " + bc);
        }
        
        fillBiosLogConditionMap(bc);
        
        if (cl.hasOption("t")) {
            // Only the first character is used, so "all" acts as 'a'.
            type = cl.getOptionValue("t").charAt(0);
            
            logger.debug("type = {}", type);
            
            status = checkHealthByType(aPEC, type, cn, bc);
            
            logger.debug("Check compound_health exit code = {}", status.getExitCode());
            logger.debug("Check compound_health summary = {}", status.getSummary());
        } else {
            status = new PluginStateImpl(ExitCodeEnum.CRITICAL, "Missing option: -t");
        }

        dispose();
        
        return status;
    }

    private IPluginState checkHealthByType(IPluginExecutionContext aPEC, char aType, String aCn, String aBc) {
        // In debug mode, only type 'a' replaces the summary with the debug buffer, keeping the
        // exit code. The other types fill the buffer but return the action's own summary.
        switch (aType) {
        case 'a':
            IPluginState status = checkAllHealth(aPEC);
            
            if (mDebugMode) {
                status = new PluginStateImpl(status.getExitCode(), mDebugBuffer.toString());
            }
            return status;
        case 'w':
        case 'c':
        // These letters are the sensor type argument of the built-in action; 'w' (power) is
        // passed as the health module's 'p', the others unchanged.
        case 't':
        case 'f':
        case 'v':
        case 's':
            return checkBuiltinHealthByType(aPEC, aType);
        case 'p':
            return checkProcessorHealth(aPEC);
        case 'm':
            return checkMemoryHealth(aPEC);
        case 'd':
            return checkStorageHealth(aPEC);
        default:
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, "type " + aType + " is not supported.");         
        }
    }    
    
    /**
     * Runs all four checks even after a failure, and only CRITICAL is counted. For example, a
     * processor WARNING with every other check OK still returns OK and the full summary.
     */
    private IPluginState checkAllHealth(IPluginExecutionContext aPEC) {
        boolean     isCritical = false;
        IPluginState status = null;
        
        status = checkBuiltinHealth(aPEC);
        if (status.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isCritical = true;
            appendCriticalMessage(ComponentTypeEnum.BUILTIN_SENSOR_ALL, status);
        }
   
        status = checkProcessorHealth(aPEC);
        if (status.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isCritical = true;
            appendCriticalMessage(ComponentTypeEnum.PROCESSOR, status);
        }
        
        status = checkMemoryHealth(aPEC);
        if (status.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isCritical = true;
            appendCriticalMessage(ComponentTypeEnum.MEMORY, status);
        }
        
        status = checkStorageHealth(aPEC);
        if (status.getExitCode().equals(ExitCodeEnum.CRITICAL)) {
            isCritical = true;
            appendCriticalMessage(ComponentTypeEnum.STORAGE, status);
        }        
 
        if (isCritical) {
            return new PluginStateImpl(ExitCodeEnum.CRITICAL, mCriticalBuffer.toString());
        } else {
            return new PluginStateImpl(ExitCodeEnum.OK, getOKResponse(aPEC));
        }
    }
    
    private IPluginState checkBuiltinHealth(IPluginExecutionContext aPEC) {
        String[] arguments = {""};
        return ComponentTypeEnum.BUILTIN_SENSOR_ALL.checkHealth(aPEC, arguments, mDebugBuffer);
    }

    private IPluginState checkBuiltinHealthByType(IPluginExecutionContext aPEC, char aBuiltinType) {
        // For 'w' the arguments become {"", "p"}, and for 't' they are {"", "t"}.
        String[] arguments = {"", (aBuiltinType == 'w' ? 'p' : aBuiltinType) + ""};
        return ComponentTypeEnum.BUILTIN_SENSOR_BY_TYPE.checkHealth(aPEC, arguments, mDebugBuffer);
    }

    private IPluginState checkProcessorHealth(IPluginExecutionContext aPEC) {
        // -cn p2 with -bc p1h5 gives the arguments {"", "2", "p1h5"}; with neither option set they
        // are {"", "-1", "p1d0"}.
        int checkNum = mCheckDevNumMap.containsKey("p") ? mCheckDevNumMap.get("p") : -1;
        String bc = (mBiosLogConditionMap.containsKey("p")) ? mBiosLogConditionMap.get("p") : ComponentTypeEnum.PROCESSOR.getBioslogCondition();
        String[] arguments = {"", checkNum + "",  bc};

        logger.debug("checkProcessorHealth argument = {}", arguments);
        
        return ComponentTypeEnum.PROCESSOR.checkHealth(aPEC, arguments, mDebugBuffer);
    }

    private IPluginState checkMemoryHealth(IPluginExecutionContext aPEC) {
        int checkNum = mCheckDevNumMap.containsKey("m") ? mCheckDevNumMap.get("m") : -1;
        String defaultBC = ComponentTypeEnum.MEMORY.getBioslogCondition();
        String bc = null;
        boolean hasBc4CECC = mBiosLogConditionMap.containsKey("m");
        boolean hasBc4UECC = mBiosLogConditionMap.containsKey("M");

        // With the default "m1d1,M1d0": -bc m3d2 gives "m3d2,M1d0" and -bc M2h1 gives "m1d1,M2h1".
        // Both cases need the comma in the default.
        if (hasBc4CECC && hasBc4UECC) {
            // m is for CECC, M is for UECC
            bc = mBiosLogConditionMap.get("m") + "," + mBiosLogConditionMap.get("M");
        } else if (hasBc4CECC){
            // only assign CECC, use default UECC
            bc = mBiosLogConditionMap.get("m") + defaultBC.substring(defaultBC.indexOf(","));
        } else if (hasBc4UECC){
            // only assign UECC, use default CECC
            bc = defaultBC.substring(0, defaultBC.indexOf(",")) + "," + mBiosLogConditionMap.get("M");
        } else {
            // all default value
            bc = defaultBC;
        }
        
        String[] arguments = {"", checkNum + "", bc};
        
        logger.debug("checkMemoryHealth argument = {}", arguments);
        
        return ComponentTypeEnum.MEMORY.checkHealth(aPEC, arguments, mDebugBuffer);
    }

    private IPluginState checkStorageHealth(IPluginExecutionContext aPEC) {
        int checkNum = mCheckDevNumMap.containsKey("d") ? mCheckDevNumMap.get("d") : -1;
        String checkRaid = (mIsCheckRaid) ? "1" : "0";
        // The third element is always "1", and the fourth is "1" only when -r 1 was given.
        String[] arguments = {"", String.valueOf(checkNum), "1", checkRaid};
        
        logger.debug("checkStorageHealth checkNum = {}", checkNum);
        
        IPluginState status = null;
        status = ComponentTypeEnum.STORAGE.checkHealth(aPEC, arguments, mDebugBuffer);

        return status;        
    }
    
    private void appendCriticalMessage(ComponentTypeEnum aType, IPluginState aStatus) {
        // This uses the state's output data rather than its summary. The trailing space separates
        // successive messages.
        mCriticalBuffer.append(aType.getFullName()).append(WARNING_STRING).append(aStatus.getOutputData()).append(" ");
    }
    
    private String getOKResponse(IPluginExecutionContext aPEC) {
        StringBuilder                   sb = new StringBuilder();
        Pair<Integer, Double>           mem = null;
        
        // A null cached value is appended as the text "null".
        sb.append("OK - System: ").append(getOSVersion()).append(", ");
        sb.append("Product: ").append(getMBName()).append(", ");
        
        mem = getPhysicalMemoryInfo();
        sb.append(mem.getSecond()).append(" GB RAM, ").append(mem.getFirst()).append(" DIMM(s), ");
        
        // This runs the storage action a second time, this time with only an empty argument.
        sb.append(getHardDiskCountMessage(aPEC));
        
        return sb.toString();
    }
    
    private String getOSVersion() {
        if (null != mOSVersion) {
            return mOSVersion;
        }
        
        IElement            element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.os).getFirst();
        
        // With no element the method returns null without caching it, so the next call tries
        // again.
        if (null == element) {
            return mOSVersion;
        }
        
        OperatingSystem     os = (OperatingSystem) element;
        
        mOSVersion = os.getCaption();
        
        return mOSVersion;
    }

    private String getMBName() {
        if (null != mMBName) {
            return mMBName;
        }
        
        // Like the OS lookup, the model is cached only when a baseboard element exists.
        IElement       element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.baseboard).getFirst();
        if (null == element) {
            return mMBName;
        }
        
        Baseboard   mb = (Baseboard) element;
        
        
        mMBName = mb.getModel();
        return mMBName;
    }

    private Pair<Integer, Double> getPhysicalMemoryInfo() {
        if (null != mPhysicalMemoryInfo) {
            return mPhysicalMemoryInfo;
        }        
        
        IPhysicalMemoryInfo         pm = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.memory);
        
        int     ramNum = pm.getTotalCount();
        // The total capacity is divided by 1,048,576 before the GB label is applied, e.g. 16777216
        // becomes 16.0. The divisor is a power of two, so BigDecimal.divide always ends exactly.
        double  totalSize = pm.getTotalCapacity().divide(new BigDecimal(1024 * 1024)).doubleValue();

        mPhysicalMemoryInfo = new Pair<Integer, Double>(ramNum, totalSize);
        
        return mPhysicalMemoryInfo;
    }
    
    private String getHardDiskCountMessage(IPluginExecutionContext aPEC) {
        String[] arguments = {""};
        IPluginState status = null;
        
        // The summary returned by the storage action becomes the disk part of the OK text.
        status = ComponentTypeEnum.STORAGE.checkHealth(aPEC, arguments, mDebugBuffer);

        return status.getSummary();
    }
    
    /**
     * Built from the enum short names, this yields "p-1,m-1,d-1".
     */
    private String getNotCheckNumberCN() {
        StringBuilder sb = new StringBuilder();
        sb.append(ComponentTypeEnum.PROCESSOR.getShortName()).append("-1").append(",");
        sb.append(ComponentTypeEnum.MEMORY.getShortName()).append("-1").append(",");
        sb.append(ComponentTypeEnum.STORAGE.getShortName()).append("-1");
        
        return sb.toString();
    }
    
    @Override
    public Options getOptions() {
        Options            options = new Options();
        Option             option = null;
        
        // Every option takes an argument; "cn", "bc" and "dc" are multi-letter short names.
        option = new Option("t", "type", true, "filter item type. "
                                             + "(a:all, w:power, f:fan, c:current, d:disk, m:memory, t:temperature, v:voltage, s:switch, p:processor)");
        options.addOption(option);
        
        option = new Option("cn", "checkNumber", true, "Check device number. [device type][number limit],... \nExample: m2,p1,d3. ");
        options.addOption(option);
        
        option = new Option("bc", "biosLogCondition", true, "Bios Log Condition. [log type][Date Limit][Fail Number],... \nExample: m2d4,p1d3,M1h1. \n  (log type: m=ECC,M=UECC, p:CPU)");
        options.addOption(option);
        
        option = new Option("dc", "diskCacheMode", true, "Enable disk cache mode.");
        options.addOption(option);
        
        option = new Option("r", "checkRaid", true, "Check Raid");
        options.addOption(option);
        
        option = new Option("d", "debugMode", true, "Enable debug mode.");
        options.addOption(option);
        
        return options;
    }

    @Override
    public void dispose() {
        // The flags, the debug buffer and the static caches are left as they are; execute resets
        // the flags itself.
        mCheckDevNumMap.clear();
        mBiosLogConditionMap.clear();
        mCriticalBuffer.setLength(0);
    }
    
    private void fillCheckDevNumMap(String aCheckDevNumString) {
        logger.debug("CheckDevNumString str = {}", aCheckDevNumString);
        // "m2, p1" becomes m=2 and p=1 after trimming. Negative counts such as "-1" parse, and a
        // repeated key keeps its last value.
        String[] cns = aCheckDevNumString.split(",");
        for (String cn : cns) {
            cn = cn.trim();
            String key = cn.substring(0, 1);
            String valueStr = cn.substring(1);
            int value = Integer.parseInt(valueStr);
            mCheckDevNumMap.put(key, value);
        }
    }
    
    private void fillBiosLogConditionMap(String aBiosLogConditionString) {
        logger.debug("BiosLogConditionString str = {}", aBiosLogConditionString);
        // Uses the same key and unit letters as the format check in execute. find() skips the
        // commas and takes each token in turn, so "m2d4,p1d3" stores m as "m2d4" and p as "p1d3".
        Pattern p1 = Pattern.compile("[MmPpd]\\d+[msdMhy]\\d+");
        Matcher m1 = p1.matcher(aBiosLogConditionString);
        while (m1.find()) {
            String str = m1.group();
            String key = str.substring(0, 1);
            mBiosLogConditionMap.put(key, str);
        }
    }
 
}
