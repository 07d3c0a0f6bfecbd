/*
 * Runs the RAID controller's command-line tool with "-CfgDsply -aAll" and parses its text output
 * into virtual-drive records and disk-group objects. Every parser walks the text the same way:
 * getAdapterContent cuts out one adapter's section, getPartialDGs splits that section into
 * disk-group bodies, and a loop steps from one "Virtual Drive:" or "SPAN:" header to the next.
 * execute turns each virtual drive into a row of strings in displayFields order, while
 * parseDGandVD and parseDGandArrays fill DiskGroup objects instead. All parsers iterate
 * mAdapterNumbers, so it must be set first, and getAdapterAndDiskgroup caches the parsed rows in
 * mData.
 */
package com.velvera.ssm.sysinfo.element.storagevd.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.impl.AbstractElementInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storagevd.DiskGroup;
import com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo;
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

/**
 * Serves both as the element source and as the command parser: getRecords runs the command and
 * passes the raw text to execute.
 */
public class LSIStorageVDwDGInfo extends AbstractElementInfo
    implements IStorageVDInfo, ICommandParser {
    
    protected String mData[][] = null; // cached Virtual Drive records, one row per Virtual Drive
    /**
     * Stays null until setAdapterNumbers stores a list or getRecords fills it lazily; execute and
     * both DiskGroup parsers iterate over it without a null check.
     */
    private List<Integer> mAdapterNumbers = null;
    /**
     * Column order of each row built by execute. Entries 5 to 24, and entry 9 in particular, are
     * also used as the labels searched for in the command output; entries 0 to 4 are built or read
     * under other labels.
     */
    private static String[] displayFields = {
        "Adapter ID", "DiskGroup ID", "VD ID",  "Target ID", "VD Name", "RAID Level",
        "Size", "Mirror Data", "Strip Size", "Number Of Drives", "Span Depth", 
        "Default Cache Policy", "Current Cache Policy", "Default Access Policy",
        "Current Access Policy", "Disk Cache Policy", "Encryption Type",
        "Default Power Savings Policy", "Current Power Savings Policy",
        "Can spin up in 1 minute", "LD has drives that support T10 power conditions",
        "LD's IO profile supports MAX power savings with cached writes",
        "Bad Blocks Exist", "Is VD Cached", "State"};
    
    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.core.ISysInfo#getDisplayFields()
     */
    public String[] getDisplayFields() {
        // Builds a new array, so callers cannot change the shared static field through the
        // returned value.
        return Arrays.asList(displayFields).toArray(new String[0]);
    }

    public static String[] getStaticDisplayFields() {
        // Gives the same column list as getDisplayFields without needing an instance.
        return Arrays.asList(displayFields).toArray(new String[0]);
    }
    
    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.core.ISysInfo#getRecords()
     */
    @Override
    public String[][] getRecords() {
        // Returned unchanged when there are no adapters or when running or parsing throws, since
        // the catch below swallows every exception.
        String[][] result = new String[][] {};
        
        // Looks up the adapter list only once; a list stored by setAdapterNumbers is used as is.
        if(null == mAdapterNumbers){
            IStorageAdapterInfo adapters = new LSIStorageAdapterInfo();
            mAdapterNumbers = adapters.getAdapterNumbers();
        }
        
        /* Get the total of Adapters, if the number is zero, return a empty array directly. */
        if(0 == mAdapterNumbers.size()) {
            return result;
        }
        
        String strAllVDs = null;
        StringBuilder sb = new StringBuilder();
        try{
            // Quotes the tool path so that a path with spaces survives; off Linux the call is
            // wrapped in cmd /c, giving cmd /c "<path>" -CfgDsply -aAll.
            if(PlatformUtil.isLinux()) {
                sb.append("\"");
            } else {
                sb.append("cmd /c ");
                sb.append("\"");
            }
            sb.append(LSIStorageAdapterInfo.mMegaCliFilePath);
            sb.append("\"");
            sb.append(" -CfgDsply -aAll");
            strAllVDs = CommandShell.execute(sb.toString());
            
            /* Parse all Virtual Drives information and then return to caller. */
            result = execute(strAllVDs);
            
        } catch (Exception e) {
            
        } finally {
            // Runs after both success and failure, so temporary files are removed even when the
            // command or the parser throws.
            LSIUtil.clearTempFiles();
        }
        
        return result;
    }


    /**
     * Builds the same command string that getRecords builds inline.
     */
    private String queryDGCommand() {
        StringBuilder sb = new StringBuilder();
        if(PlatformUtil.isLinux()) {
            sb.append("\"");
        } else {
            sb.append("cmd /c ");
            sb.append("\"");
        }
        sb.append(LSIStorageAdapterInfo.mMegaCliFilePath);
        sb.append("\"");
        sb.append(" -CfgDsply -aAll");
        return sb.toString();
    }


    /**
     * Unlike getRecords, this does not look up adapters; if mAdapterNumbers is still null, the
     * resulting exception is swallowed and an empty list comes back.
     */
    public List<DiskGroup> getDGListWithVGs() {
        List<DiskGroup> result = new ArrayList<DiskGroup>();

        String strAllVDs = null;
        try{

            strAllVDs = CommandShell.execute(queryDGCommand().toString());

            /* Parse all Virtual Drives information and then return to caller. */
            result = parseDGandVD(strAllVDs);
            
        } catch (Exception e) {
            
        } finally {
            LSIUtil.clearTempFiles();
        }
        
        return result;
    }


    /**
     * Follows the same path as getDGListWithVGs but collects span IDs instead of target IDs; the
     * same precondition on mAdapterNumbers applies.
     */
    public List<DiskGroup> getDGListWithArrays() {
        List<DiskGroup> result = new ArrayList<DiskGroup>();

        String strAllVDs = null;
        try{

            strAllVDs = CommandShell.execute(queryDGCommand().toString());

            /* Parse all spans information and then return to caller. */
            result = parseDGandArrays(strAllVDs);
            
        } catch (Exception e) {
            
        } finally {
            LSIUtil.clearTempFiles();
        }
        
        return result;
    }


    /**
     * For each adapter and each of its disk groups, builds one DiskGroup that holds the distinct
     * target IDs of its virtual drives.
     */
    private List<DiskGroup> parseDGandVD(String aContent) {
        List<DiskGroup> result = new ArrayList<DiskGroup>();

        String keyword = null;
        DiskGroup dgi = null;
        for(Integer number : mAdapterNumbers) {
            String adapterContent = getAdapterContent(number, aContent);
            String strDiskgroups = "Number of DISK GROUPS";
            // An adapter whose disk-group count is missing or not a number gives -1 and is
            // skipped.
            int totalDiskgroups = getTotalDiskgroups(SysInfoUtil.getValue(adapterContent, strDiskgroups));
            if(-1 == totalDiskgroups) {
                continue;
            }
            List<String> partialDGs = getPartialDGs(adapterContent);
            for(int diskgroupIdx = 0; diskgroupIdx < totalDiskgroups; diskgroupIdx++) {
                // Relies on getPartialDGs returning at least totalDiskgroups chunks; if it returns
                // fewer, get throws and the caller's catch discards every group built so far.
                String diskgroupContent = partialDGs.get(diskgroupIdx);
                dgi = new DiskGroup(number, diskgroupIdx);

                /* Walk through each Virtual Drive under the Disk Group. */
                for(int index1 = diskgroupContent.indexOf("Virtual Drive:"); -1 != index1; 
                    index1 = diskgroupContent.indexOf("Virtual Drive:", index1 + keyword.length())) {
                    // Each slice runs from the current header to the last header. With headers at
                    // 0, 100 and 200, the slices are [0,200), [100,200) and [200,end), so each one
                    // starts at the current drive.
                    int index2 = diskgroupContent.lastIndexOf("Virtual Drive:");
                    String strVD = null;
                    if (index1 != index2) {
                        strVD = diskgroupContent.substring(index1, index2);
                    } else {
                        strVD = diskgroupContent.substring(index1);
                    }
                    
                    /* Return the target ID of each Virtual Drive. */
                    String vdId = SysInfoUtil.getValue(strVD, "Virtual Drive");
                    // Pulls the digits after "Target Id: " out of the Virtual Drive value itself;
                    // the value becomes an empty string when that text is absent.
                    String tid = fVal(getTargetId(vdId));
    
                    /* Add the target Id to the list, if it's not yet registered. */
                    if(!dgi.getVDs().contains(tid)) {
                        dgi.addVG(tid);
                    }
                    keyword = "Virtual Drive: " + vdId;
                }
                result.add(dgi);
            }
        }

        return result;
    }


    private List<DiskGroup> parseDGandArrays(String aContent) {
        List<DiskGroup> result = new ArrayList<DiskGroup>();

        String keyword = null;
        DiskGroup dgi = null;
        // Running array index, shared by all disk groups of one adapter.
        int aryIdx = -1;
        for(Integer number : mAdapterNumbers) {
            String adapterContent = getAdapterContent(number, aContent);
            String strDiskgroups = "Number of DISK GROUPS";
            int totalDiskgroups = getTotalDiskgroups(SysInfoUtil.getValue(adapterContent, strDiskgroups));
            if(-1 == totalDiskgroups) {
                continue;
            }
            List<String> partialDGs = getPartialDGs(adapterContent);
            for(int diskgroupIdx = 0; diskgroupIdx < totalDiskgroups; diskgroupIdx++) {
                String diskgroupContent = partialDGs.get(diskgroupIdx);
                dgi = new DiskGroup(number, diskgroupIdx);

                /* Walk through each span under the Disk Group. */
                for(int index1 = diskgroupContent.indexOf("SPAN:"); -1 != index1; 
                    index1 = diskgroupContent.indexOf("SPAN:", index1 + keyword.length())) {
                    int index2 = diskgroupContent.lastIndexOf("SPAN:");
                    String strVD = null;
                    if (index1 != index2) {
                        strVD = diskgroupContent.substring(index1, index2);
                    } else {
                        strVD = diskgroupContent.substring(index1);
                    }

                    /* Return the ID of each span. */
                    String spanId = SysInfoUtil.getValue(strVD, "SPAN");
                    // Increments before use, so the first span of an adapter gets index 0.
                    aryIdx ++;

                    /* Register the span under a running array index. */
                    dgi.addArrayId(String.valueOf(aryIdx), spanId);
                    keyword = "SPAN: " + spanId;
                }

                result.add(dgi);
            }
            // Restarts numbering for each adapter. If adapter 0 has groups with 2 spans and 1
            // span, they get 0, 1 and 2, and the next adapter starts at 0 again.
            aryIdx = -1;
        }

        return result;
    }


    /**
     * Produces one row per virtual drive, across all adapters and disk groups, in displayFields
     * order; an adapter with no readable disk-group count adds no rows.
     */
    @Override
    public String[][] execute(String aContent) {
        List<String[]> result = new ArrayList<String[]>();

        String keyword = null;
        String[] values = null;
        // Never reset between disk groups or adapters, so the VD ID column is a running count. Two
        // drives on adapter 0 and one on adapter 1 become 0, 1 and 2.
        int vdIdx = -1;
        for(Integer number : mAdapterNumbers) {
            String adapterContent = getAdapterContent(number, aContent);
            String strDiskgroups = "Number of DISK GROUPS";
            int totalDiskgroups = getTotalDiskgroups(SysInfoUtil.getValue(adapterContent, strDiskgroups));
            if(-1 == totalDiskgroups) {
                continue;
            }
            List<String> partialDGs = getPartialDGs(adapterContent);
            for(int diskgroupIdx = 0; diskgroupIdx < totalDiskgroups; diskgroupIdx++) {
                String diskgroupContent = partialDGs.get(diskgroupIdx);

                /* Walk through each Virtual Drive under the Disk Group. */
                for(int index1 = diskgroupContent.indexOf("Virtual Drive:"); -1 != index1; 
                    index1 = diskgroupContent.indexOf("Virtual Drive:", index1 + keyword.length())) {
                    // Unlike the DiskGroup parsers, this ends the slice at the very next header,
                    // so each slice holds exactly one drive.
                    int index2 = diskgroupContent.indexOf("Virtual Drive:", index1 + 1);
                    String strVD = null;
                    if (-1 != index2) {
                        strVD = diskgroupContent.substring(index1, index2);
                    } else {
                        strVD = diskgroupContent.substring(index1);
                    }

                    String vdId = SysInfoUtil.getValue(strVD, "Virtual Drive");
                    // Some output labels this value "Number Of Drives per span" instead, so a
                    // blank result triggers a second lookup under that label.
                    String numberOfDrives = SysInfoUtil.getValue(strVD, displayFields[9]);
                    if(numberOfDrives.trim().equals("")) {
                        numberOfDrives = SysInfoUtil.getValue(strVD, "Number Of Drives per span");
                    }

                    /* Construct the record for Storage Virtual Drive output. */
                    vdIdx++;
                    // Adapter, disk-group and VD columns come from the loop counters, not from the
                    // output text; the name column is read under the label "Name", and the RAID
                    // text is mapped by translateRAIDLevel.
                    values = new String[] {
                        String.valueOf(number),
                        String.valueOf(diskgroupIdx), String.valueOf(vdIdx),
                        fVal(getTargetId(vdId)),
                        fVal(SysInfoUtil.getValue(strVD, "Name")),
                        translateRAIDLevel(fVal(SysInfoUtil.getValue(strVD, displayFields[5]))),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[6])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[7])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[8])),
                        fVal(numberOfDrives),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[10])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[11])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[12])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[13])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[14])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[15])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[16])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[17])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[18])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[19])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[20])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[21])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[22])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[23])),
                        fVal(SysInfoUtil.getValue(strVD, displayFields[24]))};
                    // The row is passed to the inherited combineResult instead of being added
                    // directly.
                    combineResult(result, values);
                    // Holds the header just processed, so the loop update can skip past it.
                    keyword = "Virtual Drive: " + vdId;
                }
            }
        }

        // An adapter list with no matching drives gives a zero-length array rather than null.
        return result.toArray(new String[result.size()][]);
    }

    
    /**
     * Translates the RAID Level, from LSI strings to Linux RAID strings.
     *
     * @param aRAIDLevel raid level from LSI program
     * 
     * @return  RAID level in Linux level format, or Unknown if the RAID level is a new one that we cannot handle.
     */
    private String translateRAIDLevel(String aRAIDLevel){
        // Matching is exact and case-sensitive; any other wording, including extra spaces, falls
        // through to "Unknown". "Primary-0, Secondary-0" with or without the qualifier both map to
        // RAID 0.
        if(aRAIDLevel.equals("Primary-1, Secondary-0, RAID Level Qualifier-0")) {
            return "RAID 1";
        } else if(aRAIDLevel.equals("Primary-0, Secondary-0, RAID Level Qualifier-0")) {
            return "RAID 0";
        } else if(aRAIDLevel.equals("Primary-0, Secondary-0")) {
            return "RAID 0";
        } else if(aRAIDLevel.equals("Primary-5, Secondary-0, RAID Level Qualifier-3")) {
            return "RAID 5";
        } else if(aRAIDLevel.equals("Primary-6, Secondary-0, RAID Level Qualifier-3")) {
            return "RAID 6";
        } else if(aRAIDLevel.equals("Primary-1, Secondary-3, RAID Level Qualifier-0")) {
            return "RAID 10";
        } else {
            return "Unknown";
        }
        
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.command.ICommandParser#getCommand()
     */
    @Override
    public String getCommand() {
        // A fixed descriptive string; the command actually run uses the configured tool path built
        // in getRecords.
        return "MegaCli64 -CfgDsply -aAll";
    }

    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.command.ICommandParser#getDescription()
     */
    @Override
    public String getDescription() {
        return "StorageVD parser on Windows/Linux platform";
    }


    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo#setAdapterNumbers(java.util.List)
     */
    public void setAdapterNumbers(List<Integer> aNumbers) {
        // Stores the caller's list itself; the next getRecords call will skip its own adapter
        // lookup.
        this.mAdapterNumbers = aNumbers;
    }
    


    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo#getAdapterAndDiskgroup()
     */
    public List<Pair<Integer, Integer>> getAdapterAndDiskgroup() {
        // Parses only once; later calls reuse mData without running the command again.
        if(null == mData) {
            mData = getRecords();
        }
        return getAdapterAndDiskgroup(mData);
    }


    /* (non-Javadoc)
     * @see com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo#getAdapterAndDiskgroup(java.lang.String)
     */
    public List<Pair<Integer, Integer>> getAdapterAndDiskgroup(String aContent) {
        // aContent is parsed only when nothing is cached yet; once mData is set, the content
        // passed on later calls is ignored.
        if(null == mData) {
            mData = execute(aContent);
        }
        return getAdapterAndDiskgroup(mData);
    }
    

    private List<Pair<Integer, Integer>> getAdapterAndDiskgroup(String aRecord[][]) {
        List<Pair<Integer, Integer>> numbers =
                new ArrayList<Pair<Integer, Integer>>();
        Integer adapterNum = null;
        Integer diskgroupNum = null;
        Pair<Integer, Integer> number = null;

        // Iterates the cached mData rather than the argument, which both callers set equal, and
        // pairs column 1 (DiskGroup ID) with column 3 (Target ID).
        for(int i = 0; i < mData.length; i++) {
            try {
                // A row whose column 1 or 3 is not an integer, such as an empty target ID, is left
                // out instead of failing the whole list.
                adapterNum = Integer.parseInt(mData[i][1]);
                diskgroupNum = Integer.parseInt(mData[i][3]);
                number = new Pair<Integer, Integer>(adapterNum, diskgroupNum);
                numbers.add(number);
            } catch(NumberFormatException e) {
                
            }
        }

        return numbers;
    }


    private int getTotalDiskgroups(String aStr){
        // -1 marks a value that is missing or not a number; parseInt also throws
        // NumberFormatException on null, so null gives -1 as well.
        int totalDiskgroups = -1;
        try {
            totalDiskgroups = Integer.parseInt(aStr);
         } catch(NumberFormatException e) {

         }

        return totalDiskgroups;
    }


    public void setDGList(List<DiskGroup> aDGList) {

    }


    /**
     * Returns the text of one adapter's section, or "" when its "Adapter: N" header is not found.
     */
    private String getAdapterContent(Integer aIdx, String aContent) {
        int adapters = 0;
        String keyword = "Adapter: " + aIdx;
        int adapterIndex = aContent.indexOf(keyword);
        if(-1 == adapterIndex) {
            return "";
        }

        adapters = mAdapterNumbers.size();
        if(0 == adapters) {
            return "";
        } else if(1 == adapters) {
            // With a single known adapter, the whole output is returned, including any text before
            // the header.
            return aContent;
        } else {
            // Assumes the next section is numbered N+1. For adapters [0,1], adapter 0 runs up to
            // "Adapter: 1", and adapter 1 runs to the end because "Adapter: 2" is absent.
            int lastAdapterIndex = aContent.indexOf("Adapter: " + String.valueOf(aIdx.intValue()+1));
            if(-1 != lastAdapterIndex) {
                return aContent.substring(adapterIndex, lastAdapterIndex);
            } else {
                return aContent.substring(adapterIndex);
            }
        }
    }
    

    /**
     * Splits an adapter section into disk-group bodies in order of appearance. The lines "Number
     * of DISK GROUPS: 2", "DISK GROUP: 0", "a", "DISK GROUP: 1", "b" give ["a\n", "b\n"].
     */
    private List<String> getPartialDGs(String aStr){
        String line = "";
        List<String> partialDGList = new LinkedList<String>();
        // StringTokenizer skips empty tokens, so blank lines never reach the chunks.
        StringTokenizer st = new StringTokenizer(aStr,"\n");
        StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens()){
            line = st.nextToken();
            // Drops everything gathered before the count line, such as the adapter header.
            if (line.startsWith("Number of DISK GROUPS")){
                sb = new StringBuilder();
                continue;
            }
            // Each of the three header kinds closes the chunk before it and starts a new one; the
            // header line itself is not kept.
            if(line.startsWith("SPANNED DISK GROUP:") || 
                    line.startsWith("DISK GROUP:") || line.startsWith("CACHECADE DISK GROUP:")) {
                // Skips the empty buffer found at the first header, so no blank chunk is added.
                if(!sb.toString().trim().equals(""))
                    partialDGList.add(sb.toString());
                sb = new StringBuilder();
            } else {
                sb.append(line).append("\n");
            }
        }
        // The last disk group has no following header, so its body is added after the loop.
        if(!sb.toString().trim().equals("")){
            partialDGList.add(sb.toString());
        }
        return partialDGList;
    }


    /**
    * Parses and returns the target Id
    */
    private String getTargetId(String aContent) {
        // Takes the digits of the first match only; the pattern is compiled again on every call.
        Pattern p = Pattern.compile("Target Id: (\\d+)");
        Matcher m = p.matcher(aContent);
        String value = "";
        if (m.find()) {
            value = m.group(1);
        }
        return value.trim();
    }
}
