/*
 * Collects RAID controller details with the StorCli tool, parsing its text report into
 * sixteen-column rows per controller and reading battery, CacheVault and BIOS boot-mode data from
 * its JSON outputs. getRecords builds the quoted command prefix and runs the controller report,
 * then the BBU and BIOS queries when the report yields text. It then calls execute and caches the
 * rows in mData. execute splits the report into per-controller sections and combines each with the
 * matching BBU, CacheVault and boot-mode data, which setters can supply in place of live queries.
 * CacheVault output is fetched lazily with the prefix getRecords set.
 */
package com.velvera.ssm.sysinfo.element.storageadapter.impl;

import com.google.common.base.Strings;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.json.JsonUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.LSIUtil;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage adapter parser on Windows/Linux platform
 *
 */
public class LSIStorageAdapterInfoStorCli extends AbstractStorageAdapterInfo implements IStorageAdapterInfo, ICommandParser {
    
    private static Logger logger = LoggerFactory.getLogger(LSIStorageAdapterInfoStorCli.class);

    /**
     * Precedes the controller number in the report, e.g. "Controller = 0"; values are split from
     * their labels on STORCLI_SPLITCHAR.
     */
    public static final String ADAPTER_KEYWORD = "Controller = ";
    public static final char STORCLI_SPLITCHAR = '=';

    public static final String mStorCliFilePath = LSIUtil.getStorCliPath();

    protected String[][] mData = null;
    /**
     * The quoted tool path plus a trailing space, set by getRecords and reused by getCVContent; it
     * stays null until getRecords runs.
     */
    private String mCmdPrefix = null;
    /**
     * BBU JSON read by execute; injected text wins, otherwise it takes mRealBbuContent.
     */
    private String mAllBbuContent = null;
    private String mRealBbuContent = null;
    /**
     * CacheVault JSON, fetched on first need or supplied through setCVContent.
     */
    private String mAllCVContent = null;
    /**
     * BIOS query output; getRecords overwrites it when the report has text, and
     * setBBMStatusContent sets it directly.
     */
    private String mRealBbmContent = null;
    
    /**
     * Get the adapter information
     *
     * @return adapter information
     */
    @Override
    public String[][] getRecords() {
        logger.debug("Get adapter records. filePath = {}", mStorCliFilePath);
        String[][] result = new String[0][];
        String adaptersContent = null;
        String adapterCmd = null;
        String bbuCmd = null;
        String bbmCmd = null;

        try {
            // On Linux the prefix is the path in double quotes; elsewhere the quoted path is
            // wrapped in cmd /c. Either way, each command appends its arguments after the closing
            // quote and a space.
            if (PlatformUtil.isLinux()) {
                mCmdPrefix = StringUtil.apendStrings("\"");
            } else {
                mCmdPrefix = StringUtil.apendStrings("cmd /c ", "\"");
            }            
            mCmdPrefix = StringUtil.apendStrings(mCmdPrefix, mStorCliFilePath, "\" ");
            
            adapterCmd = StringUtil.apendStrings(mCmdPrefix, "/call show all");
            bbuCmd = StringUtil.apendStrings(mCmdPrefix, "/call/bbu show J");
            bbmCmd = StringUtil.apendStrings(mCmdPrefix, "/call show bios J");

            adaptersContent = CommandShell.smartExecute(adapterCmd.toString());

            // The two JSON queries run only when the report produced non-blank text, and they use
            // forceExecute where the report used smartExecute.
            if (null != adaptersContent && !adaptersContent.trim().equals("")) {
                mRealBbuContent = CommandShell.forceExecute(bbuCmd.toString());
                mRealBbmContent = CommandShell.forceExecute(bbmCmd.toString());
            }
            result = execute(adaptersContent);

            // cache data
            mData = result;

        } catch (Exception exception) {
            // Do nothing
        } finally {
            // LSIUtil.clearTempFiles runs whether or not a command threw.
            LSIUtil.clearTempFiles();
        }
        logger.debug("Leave LSIStorageAdapterInfoStorCli getRecords");
        return result;
    }

    @Override
    public String[][] execute(String aContent) {

        List<String[]> result = new LinkedList<String[]>();
        String[] values = null;

        // Keyed by controller number; a HashMap gives no guaranteed order, so rows need not follow
        // controller numbers.
        Map<Integer, String> contollers = getControllerInfo(aContent);
        String controllerContent;
        String keyword;
        // An injected BBU text is kept; the live output is used only when none was set.
        if (null == mAllBbuContent) {
            mAllBbuContent = mRealBbuContent;
        }

        for (Map.Entry<Integer, String> entry : contollers.entrySet()) {
            controllerContent = entry.getValue();

            keyword = ADAPTER_KEYWORD + entry.getKey();
            // Skips a section whose text lacks its own "Controller = N" marker.
            if (-1 == controllerContent.indexOf(keyword)) {
                continue;
            }

            // bbu or cv status check ...
            String isBbuPresent = getBBUStateFromAdapter(controllerContent);
            // Presence comes from the HwCfg block of the report, and a controller reporting
            // "absent" gets an empty status.
            String bbuOrCVStatus = parseBBUOrCVStatus(entry.getKey().intValue(), mAllBbuContent, isBbuPresent);
            final String biosBootMode = parseBBModeStatus(entry.getKey().intValue(), mRealBbmContent);            
            // Only the exact value "Yes" shows as "Enable"; any other value shows "Disable".
            final String jbodMode = SysInfoUtil.getValue(controllerContent, "Enable JBOD", STORCLI_SPLITCHAR).equals("Yes") ? "Enable" : "Disable";

            // Columns 6 and 7 hold BBU presence and status, 8 and 9 are looked up by the parent's
            // display labels, 12 and 13 carry boot mode and JBOD, and the last two are fixed ""
            // and "0".
            values = new String[]{
                String.valueOf(entry.getKey()),
                fVal(SysInfoUtil.getValue(controllerContent, "Model", STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "Serial Number", STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "Firmware Package Build", STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "Firmware Version", STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "Bios Version", STORCLI_SPLITCHAR)),
                fVal(isBbuPresent),
                fVal(bbuOrCVStatus),
                fVal(SysInfoUtil.getValue(controllerContent, getDisplayFields()[8], STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, getDisplayFields()[9], STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "SubVendor Id", STORCLI_SPLITCHAR)),
                fVal(SysInfoUtil.getValue(controllerContent, "SubDevice Id", STORCLI_SPLITCHAR)),
                fVal(biosBootMode),
                fVal(jbodMode),
                "",
                "0",
            };

            combineResult(result, values);
        }

        return result.toArray(new String[result.size()][]);
    }

    /**
     * Splits the report on the "Generating detailed summary" line and stores each piece under the
     * number on its first "Controller = " line. A later piece with the same number replaces the
     * earlier one, and pieces with no parsable number are dropped.
     */
    private Map<Integer, String> getControllerInfo(String aContent) {
        Map<Integer, String> controllersInfo = new HashMap<>();
        
        if (Strings.isNullOrEmpty(aContent)) {
            return controllersInfo;
        }

        String delimiter = "Generating detailed summary of the adapter, it may take a while to complete\\.";
        String[] infos = aContent.split(delimiter);

        for (String info : infos) {
            String line = "";
            StringTokenizer st = new StringTokenizer(info, "\n");
            while (st.hasMoreTokens()) {
                line = st.nextToken();

                if (line.indexOf(ADAPTER_KEYWORD) == -1) {
                    continue;
                }
                
                Integer idx = null;
                try {
                    String aNum = line.substring(
                            line.indexOf(ADAPTER_KEYWORD) + ADAPTER_KEYWORD.length()).trim();
                    idx = Integer.parseInt(aNum);
                    controllersInfo.put(idx, info);
                    break;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return controllersInfo;
    }

    private String getBBUStateFromAdapter(String aControllerContent) {
        // Takes the text from "HwCfg :" to just before "Policies :", so the BBU label is read only
        // from the hardware block; if either heading is missing, substring throws out of execute.
        String info = aControllerContent.substring(aControllerContent.indexOf("HwCfg :"), aControllerContent.indexOf("Policies :") - 1);
        return SysInfoUtil.getValue(info, getDisplayFields()[6], STORCLI_SPLITCHAR);
    }

    /**
     * Returns "" when the controller reports the battery absent. Otherwise it reads the
     * controller's BBU JSON, falling back to the CacheVault state when that map is null or reports
     * Failure. For example, a state of "Dgd (Needs Attention)" is stripped to "Dgd" and then shown
     * as "Degraded".
     */
    private String parseBBUOrCVStatus(int aAdapterId, String aAllBbuContent, String aIsBbuPresent) {
        if (aIsBbuPresent.equalsIgnoreCase("absent")) {
            return "";
        }
        
        String status = "";
        String content = LSIUtil.getContentByAdapterId(aAdapterId, aAllBbuContent);
        Map<String, String> contentMap = LSIUtil.getContentMap(content);
        if (contentMap == null
                || contentMap.get("Command Status.Status").equals("Failure")) {
            status = getCVStatus(aAdapterId);
        } else {
            // Strip the '(Needs Attention)' suffix from the BBU state
            status = contentMap.get("Response Data.BBU_Info.State").replace("(Needs Attention)", "").trim();
        }
        
        // Show status as 'Degraded' if it is 'Dgd'
        return (status.equals("Dgd") ? "Degraded" : status);
    }
    
    /**
     * Walks Response Data, then the Controller Properties array, and returns the Value of the
     * entry whose Ctrl_Prop is "BIOS Boot Mode". A missing or wrongly typed level, or an entry
     * before the match that is not an object or lacks either field, yields "".
     */
    private String parseBBModeStatus(final int aAdapterId, final String aAllBbmContent) {
        String content = LSIUtil.getContentByAdapterId(aAdapterId, aAllBbmContent);
        
        // Return empty if content is empty or not json format
        if (Strings.isNullOrEmpty(content) || !JsonUtil.isJson(content)) return "";
        
        JsonObject contentObj = JsonUtil.parse(content).getAsJsonObject();
        JsonElement responseDataElem = contentObj.get("Response Data");
        
        if (responseDataElem == null || !responseDataElem.isJsonObject()) return "";
        
        JsonElement ctrlPropsElem = responseDataElem.getAsJsonObject().get("Controller Properties");
        
        if (ctrlPropsElem == null || !ctrlPropsElem.isJsonArray()) return "";
        
        for (final JsonElement elm : ctrlPropsElem.getAsJsonArray()) {
            if (!elm.isJsonObject()) return "";
            JsonObject jObj = elm.getAsJsonObject();
            JsonElement jProp = jObj.get("Ctrl_Prop");
            JsonElement jValue = jObj.get("Value");
            
            if (jProp == null || jValue == null) return "";
            
            if (jProp.getAsString().contentEquals("BIOS Boot Mode")) return jValue.getAsString();
        }
        
        return "";
    }

    /**
     * Same lookup as for the BBU, but on the CacheVault JSON under Response
     * Data.Cachevault_Info.State; a null map or a Failure status gives "".
     */
    private String getCVStatus(int aAdapterId) {
        String status = "";
        String content = LSIUtil.getContentByAdapterId(aAdapterId, getCVContent());
        Map<String, String> contentMap = LSIUtil.getContentMap(content);
        if (contentMap == null
                || contentMap.get("Command Status.Status").equals("Failure")) {
            status = "";
        } else {
            status = contentMap.get("Response Data.Cachevault_Info.State");
        }

        return status;
    }

    private String getCVContent() {
        try {
            // Runs the CacheVault query once, with the prefix from getRecords, and caches the
            // result; an exception returns "" without caching, so the next call tries again.
            if (mAllCVContent == null) {
                mAllCVContent = CommandShell.smartExecuteIgnoreExitCode(StringUtil.apendStrings(mCmdPrefix, "/call/cv show J"));
            }
        } catch (Exception exception) {
            return "";
        } finally {
            LSIUtil.clearTempFiles();
        }

        return mAllCVContent;
    }

    /**
     * Get the command string to retrieve adapter information on Windows/Linux platform
     *
     * @return command string
     * @see ICommandParser#getCommand()
     */
    @Override
    public String getCommand() {
        return "storcli64 /call show all";
    }

    /**
     * Get description of adapter parser
     *
     * @return description
     * @see ICommandParser#getDescription()
     */
    @Override
    public String getDescription() {
        return "StorageAdapter parser on Windows/Linux platform";
    }

    /**
     * Parses the given text only when nothing is cached yet; once mData is set, later calls ignore
     * their argument.
     */
    public List<Integer> getAdapterNumbers(String aContent) {

        if (null == mData) {
            mData = execute(aContent);
        }

        return getAdapterNumbers(mData);
    }
    
    /**
     * Get adapter numbers
     * 
     * @return adapter numbers
     */
    @Override
    public List<Integer> getAdapterNumbers() {

        // Runs the StorCli queries only on the first call; later calls reuse mData.
        if (null == mData) {
            mData = getRecords();
        }

        return getAdapterNumbers(mData);
    }

    /**
     * Reads mData, parsing the second column of each row as an integer and skipping rows where
     * that fails.
     */
    private List<Integer> getAdapterNumbers(String[][] aRecord) {

        List<Integer> numbers = new ArrayList<Integer>();
        Integer number = null;
        for (int i = 0; i < mData.length; i++) {
            try {
                number = Integer.parseInt(mData[i][1]);
                numbers.add(number);

            } catch (NumberFormatException e) {
            }
        }

        return numbers;
    }
    
    /**
     * Supplied BBU text replaces any held text and is used by the next execute.
     */
    public void setBBUStatusContent(String aStrContent) {
        mAllBbuContent = aStrContent;
    }
    

    /**
     * Supplied CacheVault text keeps getCVContent from running its query.
     */
    public void setCVContent(String aStrContent) {
        mAllCVContent = aStrContent;
    }
    
    /**
     * Supplied BIOS text is used by the next execute unless a later getRecords overwrites it.
     */
    public void setBBMStatusContent(String aStrContent) {
        mRealBbmContent = aStrContent;
    }
    
    /**
     * Builds a -adpCount command around the name storcli64 and reports whether at least one
     * controller is counted; any exception leaves the count at 0.
     */
    protected static boolean hasRAID() {
        logger.debug("filePath = {}", mStorCliFilePath);
        
        StringBuilder sb = new StringBuilder();
        String strAllAdapters = null;
        
        int count = 0;
        try {
            if (PlatformUtil.isLinux()) {
                sb.append("\"");                
            } else {
                sb.append("cmd /c ");
                sb.append("\"");
            }

            sb.append("storcli64");
            sb.append("\"");
            sb.append(" -adpCount");
            strAllAdapters = CommandShell.forceExecute(sb.toString());
            count = getAdapterCount(strAllAdapters);            

        } catch (Exception exception) {            
        }    
        
        return ((count == 0) ? false : true);
    }
    
    private static int getAdapterCount(String aContent) {
        // Needs one character after the digits, e.g. "Controller Count: 1." gives 1; with no
        // match, parsing the empty string fails and the count stays 0.
        Pattern p = Pattern.compile("Controller Count: (\\d+).");
        Matcher m = p.matcher(aContent);
        
        String value = "";
        if(m.find()) {
            value = m.group(1);            
        }
        
        int count = 0;
        try {
            count = Integer.parseInt(value);            
        } catch(NumberFormatException e) {
            
        }
        logger.info("Storage Controller Count = {}", count);
        return count;        
    }
}
