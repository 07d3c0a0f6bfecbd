/*
 * Collects physical-drive details from a RAID controller command-line tool and turns them into
 * rows of strings, one row per drive. getRecords finds the adapter numbers, runs a single "show
 * all" command over every controller, enclosure and slot, and hands the text to execute. execute
 * cuts that text into one section per adapter and one body per drive, and parseSlotInfo fills a
 * map keyed by the display field names from fixed-layout tables (read by parseTable) and from "key
 * = value" lines. Drives reported as failed, and drives in rebuild or copyback, trigger extra
 * per-drive commands whose output is merged in before parsing.
 */
package com.velvera.ssm.sysinfo.element.storagepd.impl;

import com.google.common.base.Strings;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfoStorCli;
import com.velvera.ssm.sysinfo.element.storagepd.IStoragePDInfo;
import com.velvera.ssm.sysinfo.element.storagevd.DiskGroup;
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

public class LSIStoragePDInfoStorCli extends AbstractStoragePDInfo implements IStoragePDInfo, ICommandParser {

    protected String[][]                    mData           = null;
    /**
     * Adapters to report on. It stays null until getRecords queries them or setAdapterNumbers sets
     * them; execute and getPdContentByAdapter iterate and count this list, so it must be set
     * before execute is called directly.
     */
    private List<Integer>                   mAdapterNumbers = null;
    
    /**
     * Raw output of the most recent progress query, overwritten for each drive found in rebuild or
     * copyback.
     */
    private String                          mProgContent    = null;
   
    private static Logger                   logger = LoggerFactory.getLogger(LSIStoragePDInfoStorCli.class);

    /**
     * getStateDesc returns these descriptions for "Rbld" and "Cpybck", and parseSlotInfo compares
     * the firmware state with them to decide whether to query progress.
     */
    private static final String             FW_REBUILD      = "Rebuild";
    private static final String             FW_COPYBACK     = "CopyBack";

    public void setDGList(List<DiskGroup> aDGList) {
    }

    public String[][] getRecords() {

        logger.debug("Get pd records. filePath = {}", LSIStorageAdapterInfoStorCli.mStorCliFilePath);
        String[][] result = new String[0][];

        // The adapter list is queried once and then cached, so later calls reuse the same list.
        if (null == mAdapterNumbers) {
            IStorageAdapterInfo adapters = new LSIStorageAdapterInfoStorCli();
            mAdapterNumbers = adapters.getAdapterNumbers();
        }
        
        if (mAdapterNumbers.isEmpty()) {
            return result;
        }
        
        String strAllPDs = null;
        StringBuilder sb = new StringBuilder();
        try {
            // The tool path is quoted so a path containing spaces stays one argument; on non-Linux
            // platforms the quoted command is run through cmd /c.
            if (PlatformUtil.isLinux()) {
                sb.append("\"");
            }
            else {
                sb.append("cmd /c ");
                sb.append("\"");
            }
            sb.append(LSIStorageAdapterInfoStorCli.mStorCliFilePath);
            sb.append("\"");
            sb.append(" /call/eall/sall show all");
            strAllPDs = CommandShell.forceExecute(sb.toString());
            result = execute(strAllPDs);
        }
        catch (Exception e) {
            // Any exception while running or parsing throws away all rows and yields the empty
            // array. That includes the out-of-bounds error parseTable raises when a table title is
            // missing.
            return result;
        }
        finally {
            // Temporary files are cleared whether the command succeeded, failed or threw.
            LSIUtil.clearTempFiles();
        }

        return result;
    }

    /**
     * Parses the complete "show all" text. Because it reads mAdapterNumbers, that list must be set
     * first; each adapter's section is handled on its own, and adapters reporting "No drive
     * found!" add no rows.
     */
    @Override
    public String[][] execute(String aContent) {

        List<String[]> result = new LinkedList<>();
        String[] values = null;

        for (Integer number : mAdapterNumbers) {
            String pdContent = getPdContentByAdapter(number, aContent);
            if(SysInfoUtil.getValue(pdContent , "Description", '=').equals("No drive found!")){
            	logger.debug("No drive found!");
            	continue;
            }
            
            // Parse Error info
            if(pdContent.contains("Description = Show Drive Information Failed.")){
            	// Appends rebuilt sections for the failed drives, so the slot split below also
            	// finds them.
            	pdContent = getFailPdContent(pdContent);
            }
            
            // The split regex consumes each drive header. Headers for /c0/e252/s0 and /c0/e252/s1,
            // for example, give three elements: the text before the first header and one body per
            // drive.
            String [] slots = getSlotContent(number,pdContent);
            
            // Start from 1 since slots[0] is not necessary
            for(int i=1;i<slots.length;i++){
            	Map<String ,String> slotInfo = parseSlotInfo(number ,slots[i]);
                
                // Each row is the adapter number followed by display fields 1 through 27, in that
                // order. Fields missing from slotInfo pass through fVal as null; every field is
                // missing when the drive table had no rows.
                values = new String[] {
                        String.valueOf(number),
                        fVal(slotInfo.get(getDisplayFields()[1])),
                        fVal(slotInfo.get(getDisplayFields()[2])),
                        fVal(slotInfo.get(getDisplayFields()[3])),
                        fVal(slotInfo.get(getDisplayFields()[4])),
                        fVal(slotInfo.get(getDisplayFields()[5])),
                        fVal(slotInfo.get(getDisplayFields()[6])),
                        fVal(slotInfo.get(getDisplayFields()[7])),
                        fVal(slotInfo.get(getDisplayFields()[8])),
                        fVal(slotInfo.get(getDisplayFields()[9])),
                        fVal(slotInfo.get(getDisplayFields()[10])),
                        fVal(slotInfo.get(getDisplayFields()[11])),
                        fVal(slotInfo.get(getDisplayFields()[12])),
                        fVal(slotInfo.get(getDisplayFields()[13])),
                        fVal(slotInfo.get(getDisplayFields()[14])),
                        fVal(slotInfo.get(getDisplayFields()[15])),
                        fVal(slotInfo.get(getDisplayFields()[16])),
                        fVal(slotInfo.get(getDisplayFields()[17])),
                        fVal(slotInfo.get(getDisplayFields()[18])),
                        fVal(slotInfo.get(getDisplayFields()[19])),
                        // Enclosure ID
                        fVal(slotInfo.get(getDisplayFields()[20])),
                        // Rebuild progress
                        fVal(slotInfo.get(getDisplayFields()[21])),
                        fVal(slotInfo.get(getDisplayFields()[22])),
                        fVal(slotInfo.get(getDisplayFields()[23])),
                        fVal(slotInfo.get(getDisplayFields()[24])),
                        fVal(slotInfo.get(getDisplayFields()[25])),
                        fVal(slotInfo.get(getDisplayFields()[26])),
                        fVal(slotInfo.get(getDisplayFields()[27]))
                        };
                
                combineResult(result, values);
            }
        }

        return result.toArray(new String[result.size()][]);

    }

    /**
     * Appends one section per failed drive, laid out like a normal "show all" drive section, so
     * getSlotContent, parsePdTableInfo and parsePortTableInfo can read it like any other drive.
     */
    private String getFailPdContent(String aPdContent){
    	List<String> pdFailList = new ArrayList<>();
    	List<String> pdList = parseFailurePdTableInfo(aPdContent);
    	for(int i=0;i<pdList.size();i++){
    		// In the "Drive Status ErrCd ErrMsg" table, each row's tokens sit next to each other
    		// in the list. The token just before a status containing "Failure" is therefore that
    		// row's drive path, such as /c0/e252/s3.
    		if(pdList.get(i).contains("Failure"))
    			pdFailList.add(pdList.get(i-1));
    	}
    	
    	for(int i=0;i<pdFailList.size();i++){
    		// Produces a header such as "Drive /c0/e252/s3 :", which the regex in getSlotContent
    		// matches for adapter 0.
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"Drive ",pdFailList.get(i), " :");
    		// The title includes Model and Sp so that parsePdTableInfo's full title pattern
    		// matches it.
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"EID:Slt DID State DG     Size Intf Med SED PI SeSz Model        Sp");
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"-------------------------------------------------------------------");		
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator());
    		
    		// Parse Slot info
    		String failPdInfo = getFailPdInfo(pdFailList.get(i));
    		// The data row comes from the drive's own "show" output, whose table title ends at
    		// SeSz.
    		String pdInfo = parseFailurePdSlotInfo(failPdInfo);
    		aPdContent = StringUtil.apendStrings(aPdContent, pdInfo);
    		
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"-------------------------------------------------------------------");
    		// A port title followed only by a separator lets parsePortTableInfo find its title and
    		// return an empty list. The port fields then fall back to "" and "Unknown" instead of
    		// throwing.
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"Port Status Linkspeed SAS address");
    		aPdContent = StringUtil.apendStrings(aPdContent, System.lineSeparator(),"-------------------------------------------------------------------");
    	}
    	
    	return aPdContent;
    }
    
    /**
     * Runs "<tool> <drive path> show" for one drive. Any exception is swallowed, and null is
     * returned.
     */
    private String getFailPdInfo(String aCmd){
    	String result = null;
    	StringBuilder sb = new StringBuilder();
        try {
            if (PlatformUtil.isLinux()) {
                sb.append("\"");
            }
            else {
                sb.append("cmd /c ");
                sb.append("\"");
            }
            sb.append(LSIStorageAdapterInfoStorCli.mStorCliFilePath);
            sb.append("\"");
            sb.append(" "+aCmd+" show");
            result = CommandShell.forceExecute(sb.toString());
        }
        catch (Exception e) {
        }
        finally {
            LSIUtil.clearTempFiles();
        }
		return result;
    }
    
	/**
	 * Splits on "Drive /cN/eX/sY :", where N is fixed to this adapter and any enclosure and slot
	 * digits match.
	 */
	private String[] getSlotContent(Integer controllerId ,String aPdContent){
		return aPdContent.split("Drive /c"+controllerId+"/e(\\d+)/s(\\d+) :");
	}

	/**
	 * Builds the field map for one drive body. Empty input, or a drive table without rows, gives
	 * an empty map.
	 */
	private Map<String , String> parseSlotInfo(Integer aAdapterId ,String aSlotContent){
		Map<String,String> slot = new HashMap<>();
		char splitChar = '=';
		
		// Handle Null Exception
        if(Strings.isNullOrEmpty(aSlotContent)){
        	return slot;
        }

		// Tokens are split on both ':' and spaces, so "252:3 7 Onln 0 3.637 TB SATA HDD ..."
		// becomes enclosure 252 at 0, slot 3 at 1, DID 7 at 2, state at 3, DG at 4, size 3.637 at
		// 5, unit TB at 6 and medium HDD at 8.
		List<String> pdTable = parsePdTableInfo(aSlotContent);
		
		// Handle Array Index Exception
        if(pdTable.size()>0){
            String fwState = getStateDesc(pdTable.get(3));
        	String encloId = pdTable.get(0);
        	String slotId = pdTable.get(1);

        	// Parse Drive Info
        	slot.put(getDisplayFields()[20], encloId);
        	slot.put(getDisplayFields()[2],slotId);
        	slot.put(getDisplayFields()[24], pdTable.get(2));		// DID
        	slot.put(getDisplayFields()[3], fwState);	// Firmware State
        	slot.put(getDisplayFields()[13], pdTable.get(8));		// Med
        	// Field 23 gets a value only when the DG column reads F or T. Otherwise it stays
        	// unset.
        	if(pdTable.get(4).equals("F") || pdTable.get(4).equals("T")){		// Foreign Status
        		slot.put(getDisplayFields()[23], getStateDesc(pdTable.get(4)));
        	}
        	slot.put(getDisplayFields()[4], SysInfoUtil.getValue(aSlotContent, "Media Error Count", splitChar));
        	slot.put(getDisplayFields()[5], SysInfoUtil.getValue(aSlotContent, "Other Error Count", splitChar));
        	slot.put(getDisplayFields()[6], SysInfoUtil.getValue(aSlotContent, "Predictive Failure Count", splitChar));
        	slot.put(getDisplayFields()[7], SysInfoUtil.getValue(aSlotContent, "Last Predictive Failure Event Sequence Number", splitChar));
	        	
	        // When "Raw size" value is empty, get size and unit from the drive table
	        String rawSize = SysInfoUtil.getValue(aSlotContent, "Raw size", splitChar);
	        // getRawSize cuts at "[", so "3.637 TB [..." becomes "3.637 TB " with a trailing
	        // space. An empty value falls back to tokens 5 and 6 joined by a space, giving "3.637
	        // TB".
	        slot.put(getDisplayFields()[8], !rawSize.equals("")? getRawSize(rawSize) : pdTable.get(5)+" "+pdTable.get(6));
	        slot.put(getDisplayFields()[9], SysInfoUtil.getValue(aSlotContent, "Firmware Revision", splitChar));
	        // Field 10 joins serial, model and firmware with single spaces; fields 25 to 27 carry
	        // the same three values separately.
	        String inquiryData = StringUtil.apendStrings(
	                SysInfoUtil.getValue(aSlotContent, "SN", splitChar), " ",
	                SysInfoUtil.getValue(aSlotContent, "Model Number", splitChar), " ",
	                SysInfoUtil.getValue(aSlotContent, "Firmware Revision", splitChar));
	        slot.put(getDisplayFields()[10], inquiryData);
	        slot.put(getDisplayFields()[11], SysInfoUtil.getValue(aSlotContent, "Device Speed", splitChar));
	        slot.put(getDisplayFields()[12], SysInfoUtil.getValue(aSlotContent, "Link Speed", splitChar));
	        slot.put(getDisplayFields()[14], SysInfoUtil.getValue(aSlotContent, "Write cache", splitChar));
	        slot.put(getDisplayFields()[15], SysInfoUtil.getValue(aSlotContent, "NCQ setting", splitChar));
	        // Port rows tokenize as port, status, link speed, address. With two ports, port 0
	        // supplies status at 1 and speed at 2, and port 1 supplies status at 5 and speed at 6.
	        // With no port rows, field 17 reads "Unknown".
	        List<String> portTable = parsePortTableInfo(aSlotContent);
	        slot.put(getDisplayFields()[16], portTable.size()>0? portTable.get(2): "");
	        slot.put(getDisplayFields()[17], portTable.size()>0? portTable.get(1) : "Unknown");
	        slot.put(getDisplayFields()[18], portTable.size()>4? portTable.get(6) : "");
	        slot.put(getDisplayFields()[19], portTable.size()>4? portTable.get(5) : "");

	        slot.put(getDisplayFields()[25], SysInfoUtil.getValue(aSlotContent, "Model Number", splitChar));
	        slot.put(getDisplayFields()[26], SysInfoUtil.getValue(aSlotContent, "SN", splitChar));
	        slot.put(getDisplayFields()[27], SysInfoUtil.getValue(aSlotContent, "Firmware Revision", splitChar));

	        // Get the rebuild or copyback progress
	        String prog = "";
	        // Only drives in rebuild or copyback cost an extra command; all other drives get an
	        // empty progress field.
	        if(fwState.equals(FW_REBUILD) || fwState.equals(FW_COPYBACK)){
	        	mProgContent = getProgContent(aAdapterId , fwState, encloId , slotId);
	        	prog = parseProgPercentage(encloId , slotId , mProgContent);
	        }
	        slot.put(getDisplayFields()[21], prog);

                // When there is no "Drive position" line, the span is left empty and the group
                // falls back as below.
                Pair<String, String> drivePos = getDriveGroupIdAndSpan(aSlotContent);
	        if (Strings.isNullOrEmpty(drivePos.getFirst())) {
	            // If drive is Dedicated Hot Spare, take the drive group ID from the DG column.
	            if (fwState.equals("Dedicated Hot Spare")) {
	                slot.put(getDisplayFields()[1], pdTable.get(4));
	            }
	            else {
	                slot.put(getDisplayFields()[1], "-1");
	            }
	        }
	        else {
	            slot.put(getDisplayFields()[1], drivePos.getFirst());
	        }
	        slot.put(getDisplayFields()[22], drivePos.getSecond());
        }
        
        return slot;
	}
	
	private List<String> parsePdTableInfo(String aSlotContent) {
        String tableTitle = "EID:Slt" + "( )+"
                                      + "DID" + "( )+"
                                      + "State" + "( )+"
                                      + "DG" + "( )+"
                                      + "Size" + "( )+"
                                      + "Intf" + "( )+"
                                      + "Med" + "( )+"
                                      + "SED" + "( )+"
                                      + "PI" + "( )+"
                                      + "SeSz" + "( )+"
                                      + "Model" + "( )+"
                                      + "Sp";
        return parseTable(aSlotContent, tableTitle);
    }
	
    private List<String> parsePortTableInfo(String aSlotContent) {
        String tableTitle = "Port" + "( )+"
                                   + "Status" + "( )+"
                                   + "Linkspeed" + "( )+"
                                   + "SAS address";
        return parseTable(aSlotContent, tableTitle);
    }
	
	private List<String> parseFailurePdTableInfo(String aSlotContent) {
        String tableTitle = "Drive" + "( )+"
                                      + "Status" + "( )+"
                                      + "ErrCd" + "( )+"
                                      + "ErrMsg";
        return parseTable(aSlotContent, tableTitle);
    }
	private String parseFailurePdSlotInfo(String aSlotContent){
        String tableTitle = "EID:Slt" + "( )+"
                + "DID" + "( )+"
                + "State" + "( )+"
                + "DG" + "( )+"
                + "Size" + "( )+"
                + "Intf" + "( )+"
                + "Med" + "( )+"
                + "SED" + "( )+"
                + "PI" + "( )+"
                + "SeSz";
		String [] tableContent = aSlotContent.split(tableTitle)[1].split(System.lineSeparator());
		String pdInfo = tableContent[2];
		return pdInfo;
	}
	
    /**
     * Returns the tokens of every row under a title, as one flat list. After the split, element 0
     * is the rest of the title line (tokenized too, ahead of the rows) and element 1 is the dashed
     * separator. Lines are collected until that separator appears a second time, which ends the
     * table. A missing title makes indexing [1] throw.
     */
    private static List<String> parseTable(String aSlotContent, String aTitle) {
        List<String> table = new ArrayList<>();
        String[] tableContent = aSlotContent.split(aTitle)[1].split(System.lineSeparator());

        String seperator = tableContent[1];
        int seperatorCount = 0;
        for (String str : tableContent) {
            if (str.equals(seperator)) {
                seperatorCount++;
            }
            else {
                // ':' and ' ' are separate delimiters, so "252:3" gives two tokens and runs of
                // spaces produce no empty tokens.
                StringTokenizer st = new StringTokenizer(str, ": ");
                while (st.hasMoreTokens()) {
                    table.add(st.nextToken());
                }
            }
            if (seperatorCount == 2) {
                break;
            }
        }
        return table;
    }
	
	/**
	 * Expands the drive-table state abbreviations. Any other value, such as a DG number, comes
	 * back unchanged.
	 */
	private String getStateDesc(String aState){
	    switch (aState) {
	    case "Onln":
	        return "Online";
	    case "Offln":
	        return "Offline";
	    case "UGood":
	        return "Unconfigured Good";
	    case "UBad":
	        return "Unconfigured Bad";
	    case "DHS":
	        return "Dedicated Hot Spare";
	    case "GHS":
	        return "Global Hotspare";
	    case "UGUnsp":
	        return "Unsupported";
	    case "Cpybck":
	        return FW_COPYBACK;
	    case "Rbld":
	        return FW_REBUILD;
	    case "F":
	        return "Foreign";
	    case "T":
	        return "Transition";
	    }
	    return aState;
	}
	
    /**
     * Fixed text for the ICommandParser contract. getRecords builds its own command from the
     * configured tool path instead.
     */
    @Override
    public String getCommand() {
        return "StorCli64 /call/eall/sall show all";
    }

    @Override
    public String getDescription() {
        return "StoragePD parser on Windows/Linux platform";
    }
    
    /**
     * Setting the list in advance makes getRecords skip the adapter query; an empty list makes it
     * return no rows.
     */
    public void setAdapterNumbers(List<Integer> aNumbers) {
        mAdapterNumbers = aNumbers;
    }
    /**
     * A line such as "Drive position = DriveGroup:1, Span:0, Row:2" gives ("1", "0"). Without a
     * match, both values are "".
     */
    private Pair<String, String> getDriveGroupIdAndSpan(String aSlotContent) {

        Pattern p = Pattern.compile("Drive position = DriveGroup:(\\d+), Span:(\\d+), Row:(\\d+)");
        Matcher m = p.matcher(aSlotContent);
        String driveGroupId = "";
        String span = "";

        if (m.find()) {
            driveGroupId = m.group(1);
            span = m.group(2);
        }

        return new Pair<>(driveGroupId, span);
    }

    // Query the rebuild or copyback progress of a drive
    private String getProgContent(Integer aAdapterId , String aFirmwareState , String aEncloseureId , String aSlotId){
    	StringBuilder sb = new StringBuilder();

        if (PlatformUtil.isLinux()) {
            sb.append("\"");
        }
        else {
            sb.append("cmd /c ");
            sb.append("\"");
        }
    	sb.append(LSIStorageAdapterInfoStorCli.mStorCliFilePath);
        sb.append("\"");
        // Targets a single drive, for example " /c0/e252/s3 show Rebuild", with the state
        // description used as the show keyword.
        sb.append(" /c").append(aAdapterId).append("/e").append(aEncloseureId).append("/s").append(aSlotId);
        sb.append(" show ").append(aFirmwareState);
        
        return CommandShell.smartExecuteIfMatchContent(sb.toString(), "Exit Code: 0x00");
    }
    
    private String parseProgPercentage(String aEncloseureId , String aSlotId , String aContent){
    	String progContent = aContent.split("Drive-ID( )+Progress%( )+Status( )+Estimated Time Left")[1].split("\n")[2];
    	
    	StringTokenizer st = new StringTokenizer(progContent, " ");
        List<String> table = new ArrayList<>();
        while (st.hasMoreTokens()) {
            table.add(st.nextToken());
        }
        if(table.get(1).equals("-")){
        	return "NA";
        }
    	return table.get(1);
    }
    
    /**
     * parseSlotInfo overwrites this value for every drive it finds in rebuild or copyback.
     */
    public void setRebldProgContent(String aStrContent){
    	mProgContent = aStrContent;
    }
    
    /**
     * Returns the text from the "Controller = N" marker up to the "Controller = N+1" marker, or to
     * the end if there is none. With adapters [0, 1], adapter 0 gets the text between the two
     * markers and adapter 1 runs to the end. A single adapter gets the whole output, and a missing
     * marker gives "".
     */
    private String getPdContentByAdapter(Integer aIdx, String aContent) {
        
        String keyword = "Controller = " + aIdx;
        int adapterIndex = aContent.indexOf(keyword);
        if (-1 == adapterIndex) {
            return "";
        }
        
        int adapters = mAdapterNumbers.size();
        if (0 == adapters) {
            return "";
        }
        
        if (1 == adapters) {
            return aContent;
        }
        
        int lastAdapterIndex = aContent.indexOf("Controller = " + String.valueOf(aIdx + 1));
        
        if (-1 != lastAdapterIndex) {
            return aContent.substring(adapterIndex, lastAdapterIndex);
        }
        
        return aContent.substring(adapterIndex);
    }

    /**
     * Removes the information in "[]".
     * @param aRawSize Raw size of drive,ex:3.637 TB
     * @return Raw size of drive, not include the contents in "[]"
     */
    private String getRawSize(String aRawSize) {
        int idx = aRawSize.indexOf("[");
        if (-1 != idx) {
            return aRawSize.substring(0, idx);
        }
        return aRawSize;
    }

}
