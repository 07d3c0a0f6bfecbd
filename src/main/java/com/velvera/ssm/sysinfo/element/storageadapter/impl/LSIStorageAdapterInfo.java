/*
 * Collects RAID adapter details by running the MegaCli tool, whose path is resolved once at class
 * load, and parses its text into one sixteen-column row per adapter, ordered like displayFields.
 * getRecords runs the all-adapter query and, when that yields text, a BBU query. It then passes
 * the adapter text to execute and caches the rows in mData for getAdapterNumbers. execute splits
 * the text per adapter, reads most columns by label, and fills five BBU columns from the BBU
 * output, preferring text injected through setBBUStatusContent. The static hasRAID only asks for
 * the controller count.
 */
package com.velvera.ssm.sysinfo.element.storageadapter.impl;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.LSIUtil;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage adapter parser on Windows/Linux platform
 *
 */
public class LSIStorageAdapterInfo extends AbstractElementInfo implements IStorageAdapterInfo, ICommandParser {

    private static Logger logger = LoggerFactory.getLogger(LSIStorageAdapterInfo.class);

    // content of command MegaCli -AdpAllInfo
    public static final String ADAPTER_KEYWORD = "Adapter #";

    public static final String mMegaCliFilePath = LSIUtil.getMegaCliPath();

    /**
     * Rows from the last getRecords call or lazy execute call; the getAdapterNumbers methods parse
     * only while this is still null.
     */
    protected String[][] mData = null;
    /**
     * BBU text read by execute; a value given to setBBUStatusContent wins, otherwise it is filled
     * from mRealBBUStatusContent on the first adapter.
     */
    private String mBBUStatusContent = null;
    /**
     * Raw output of the -AdpBbuCmd query, set only by getRecords.
     */
    private String mRealBBUStatusContent = null;

    /**
     * Column labels in row order; index 0 is filled with the adapter number, and the others are
     * the lookup keys or BBU query words used by execute, so reordering them changes what each
     * column holds.
     */
    private static String[] displayFields = {
        "Adapter ID",
        "Product Name",
        "Serial No",
        "FW Package Build",
        "FW Version",
        "BIOS Version",
        "BBU",
        "BBU Status",
        "BBU ChargeTime",
        "BBU Capacity Info",
        "BBU Status Info",
        "BBU Properties",
        "Vendor Id",
        "Device Id",
        "SubVendorId",
        "SubDeviceId"
    };

    /**
     * Get the display fields of storage adapter information
     *
     * @return display names
     */
    public String[] getDisplayFields() {
        // Returns a new array on each call, so callers cannot change the shared labels.
        return Arrays.asList(displayFields).toArray(new String[0]);
    }

   public static String[] getStaticDisplayFields() {
        return Arrays.asList(displayFields).toArray(new String[0]);
    }
   

    /**
     * Get the adapter information
     *
     * @return adapter information
     */
    @Override
    public String[][] getRecords() {
        logger.debug("filePath = {}", mMegaCliFilePath);
        String[][] result = new String[0][];
        String strAllAdapters = null;

        StringBuilder sb = new StringBuilder();
        StringBuilder bbuSb = new StringBuilder();

        try {

            // On Linux the quoted path runs directly; elsewhere it is wrapped in cmd /c.
            if (PlatformUtil.isLinux()) {
                sb.append("\"");
                bbuSb.append("\"");

            } else {
                sb.append("cmd /c ");
                sb.append("\"");
                bbuSb.append("cmd /c ");
                bbuSb.append("\"");
            }
            sb.append(mMegaCliFilePath);
            sb.append("\"");
            sb.append(" -AdpAllInfo -aALL");
            
            bbuSb.append(mMegaCliFilePath);
            bbuSb.append("\"");
            bbuSb.append(" -AdpBbuCmd -aALL");

            strAllAdapters = CommandShell.smartExecute(sb.toString());

            // The BBU query runs only when the adapter query produced non-blank text.
            if (null != strAllAdapters && !strAllAdapters.trim().equals("")) {
                mRealBBUStatusContent = CommandShell.smartExecute(bbuSb.toString());
            }
            result = execute(strAllAdapters);

            // cache data
            mData = result;

        } catch (Exception exception) {
            // Do nothing
        } finally {

            // LSIUtil.clearTempFiles runs whether or not a command threw.
            LSIUtil.clearTempFiles();
        }

        return result;
    }

    @Override
    public String[][] execute(String aContent) {

        List<String[]> result = new LinkedList<String[]>();
        String[] values = null;


        // Numbers come in the order their headers appear, e.g. text with "Adapter #0" and then
        // "Adapter #1" gives [0, 1].
        List<Integer> adapters = parseAdapterNumbers(aContent);
        
        String adapterContent;
        String keyword;
        
        boolean bbuStatus = true;
        for (Integer i : adapters) {
            adapterContent = getAdapterContent(adapters.size(), i, aContent);

            keyword = ADAPTER_KEYWORD + i;
            if (-1 == adapterContent.indexOf(keyword)) {
                continue;
            }

            // An injected BBU text is kept and only a null one takes the output captured by
            // getRecords, so calling setBBUStatusContent before execute makes its text win.
            if ( null == mBBUStatusContent) {
                
                mBBUStatusContent = mRealBBUStatusContent;                
            }                        

            // With no BBU text, every BBU column of this row and of later rows becomes "NA";
            // nothing sets the flag back to true.
            if (null == mBBUStatusContent || "".equals(mBBUStatusContent.trim()) ) {
                
                bbuStatus = false;            
            } 
            
            
            // Column 0 is the adapter number and columns 7 to 11 come from the BBU text; the rest
            // are looked up by display label within this adapter's own section.
            values = new String[] {
                String.valueOf(i),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[1])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[2])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[3])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[4])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[5])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[6])),

                !bbuStatus ? "NA" : fVal(getDetailedBBUStatus(mBBUStatusContent, i.intValue(), displayFields[7])),
                !bbuStatus ? "NA" : fVal(getDetailedBBUStatus(mBBUStatusContent, i.intValue(), displayFields[8])),
                !bbuStatus ? "NA" : fVal(getDetailedBBUStatus(mBBUStatusContent, i.intValue(), displayFields[9])),
                !bbuStatus ? "NA" : fVal(getDetailedBBUStatus(mBBUStatusContent, i.intValue(), displayFields[10])),
                !bbuStatus ? "NA" : fVal(getDetailedBBUStatus(mBBUStatusContent, i.intValue(), displayFields[11])),

                fVal(SysInfoUtil.getValue(adapterContent, displayFields[12])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[13])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[14])),
                fVal(SysInfoUtil.getValue(adapterContent, displayFields[15])),
                };

            combineResult(result, values);
        }

        return result.toArray(new String[result.size()][]);
    }
    
    /**
     * Returns one adapter's section. It is empty if the adapter's header is missing and is the
     * whole text when there is a single adapter. Otherwise it runs from this header to the header
     * of the next number, or to the end. For example, with adapters 0 and 1, adapter 0 gets the
     * text between "Adapter #0" and "Adapter #1".
     */
    private String getAdapterContent(int aAdapterCount, int aCurrentIdx, String aContent) {
        final String keyword = ADAPTER_KEYWORD + aCurrentIdx;
        int adapterIndex = aContent.indexOf(keyword);
        if (-1 == adapterIndex) {
            return "";
        }

        if (0 == aAdapterCount) {
            return "";
        }

        if (1 == aAdapterCount) {
            return aContent;
        }

        int lastAdapterIndex = aContent.indexOf(ADAPTER_KEYWORD + String.valueOf(aCurrentIdx + 1));
        if (-1 != lastAdapterIndex) {
            return aContent.substring(adapterIndex, lastAdapterIndex);
        }

        return aContent.substring(adapterIndex);
    }

    /**
     * Each line holding "Adapter #" contributes the number after it; a non-numeric remainder is
     * printed and skipped, and null or empty input gives an empty list.
     */
    private List<Integer> parseAdapterNumbers(String aContent) {

        List<Integer> adapterList = new ArrayList<Integer>();

        if (null == aContent || aContent.equals("")) {
            return adapterList;
        }

        String line = "";


        StringTokenizer st = new StringTokenizer(aContent, "\n");
        while (st.hasMoreTokens()) {
            line = st.nextToken();            

            if (line.indexOf(ADAPTER_KEYWORD) != -1) {
                Integer idx = null;

                try {
                    String aNum = line.substring(
                            line.indexOf(ADAPTER_KEYWORD) + ADAPTER_KEYWORD.length()).trim();

                    idx = Integer.parseInt(aNum);
                    
                    adapterList.add(idx);
                    
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return adapterList;
        
    }

    /**
     * Get the command string to retrieve adapter information on Windows/Linux platform
     *
     * @return command string
     * @see ICommandParser#getCommand()
     */
    @Override
    public String getCommand() {
        return "MegaCli -AdpAllInfo -aALL";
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

        // Runs the MegaCli queries only on the first call; later calls reuse mData.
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
     * Lets a caller supply BBU text for execute to use in place of the live query.
     */
    public void setBBUStatusContent(String aStrContent) {
         this.mBBUStatusContent = aStrContent;
    }
    
    private String getDetailedBBUStatus(String aContent, int aAdapterNo, String aKeyword) {
                
        // Matches a line starting "Adapter N: Get " plus the label; group 1 greedily takes the
        // rest of the line, and the final dot drops its last character, so "Adapter 0: Get BBU
        // Status Good." gives "Good".
        Pattern p = Pattern.compile("Adapter " + aAdapterNo + ": Get " + aKeyword + "[ ]*([\\S|\" \"]*).");
        Matcher m = p.matcher(aContent);
        
        String value = "";
        if(m.find()) {
            value = m.group(1);            
        }
        
        return value.trim();
    }
    
    /**
     * Builds a -adpCount command, using LSIUtil's Windows MegaCli location when not on Linux, and
     * reports whether at least one controller is found; any exception, including one from a null
     * output, leaves the count at 0.
     */
    protected static boolean hasRAID() {
        logger.debug("filePath = {}", mMegaCliFilePath);
        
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
            sb.append(PlatformUtil.isLinux() ? mMegaCliFilePath : LSIUtil.getMegaCliOnWindows());
            sb.append("\"");
            sb.append(" -adpCount");

            strAllAdapters = CommandShell.forceExecute(sb.toString());
            count = getAdapterCount(strAllAdapters);
                        
        } catch (Exception exception) {
            // Do nothing
        }    
        
        return ((count == 0) ? false : true);

    }   
    
    private static int getAdapterCount(String aContent) {
        // Needs one character after the digits, e.g. "Controller Count: 2." gives 2; with no
        // match, the empty string fails to parse and the count stays 0.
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
