package com.velvera.ssm.sysinfo.element.storagevd.impl;

import com.google.common.base.Strings;
import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfoStorCli;
import com.velvera.ssm.sysinfo.element.storagevd.DiskGroup;
import com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.LSIUtil;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class collects the storage VD information in LSI storcli case.
 */
public class LSIStorageVDInfoStorCli extends AbstractStorageVDInfo implements IStorageVDInfo, ICommandParser {

	/**
	 * 2D String array to store the data of the LSI storage virtual disk.
	 */
	protected String[][] mData = null;
	
	/**
	 * LSI hardware adapter number.
	 */
	private List<Integer> mAdapterNumbers = null;
	
	private static Logger logger = LoggerFactory
			.getLogger(LSIStorageVDInfoStorCli.class);

	/**
	 * Constructor.
	 */
	public LSIStorageVDInfoStorCli(){
		super();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String[][] getRecords(){
		logger.debug("Get vd records. filePath = {}",LSIStorageAdapterInfoStorCli.mStorCliFilePath);
		String[][] result = new String[0][];
		
		//get the adapter list if it has not been set
		if(null == mAdapterNumbers){
			IStorageAdapterInfo adapters = new LSIStorageAdapterInfoStorCli();			
			mAdapterNumbers = adapters.getAdapterNumbers();
		}
		
		if(0 == mAdapterNumbers.size()){
			return result;
		}

		String strAllVDs = null;
		StringBuilder sb = new StringBuilder();
		
		try{
			//compose the execute string
			if(PlatformUtil.isLinux()){
				// The tool path is quoted so a path with spaces stays one argument. On Windows the
				// line runs through cmd /c.
				sb.append("\"");
			}else{
				sb.append("cmd /c ");
				sb.append("\"");
			}
			
			sb.append(LSIStorageAdapterInfoStorCli.mStorCliFilePath);
			sb.append("\"");
			sb.append(" /call/vall show all");
			strAllVDs = CommandShell.smartExecute(sb.toString());
			
			//get all adapter content records
			result = execute(strAllVDs);	
		}catch(Exception e){
			//return the empty result instead of throwing exception
			return result;
		}finally{
			//delete temp files
			LSIUtil.clearTempFiles();
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[][] execute(String aContent) {
		List<String[]> result = new LinkedList<String[]>();
		String[] values = null;

		for(Integer number: mAdapterNumbers){
			String vdContent = getVdContentByAdapter(number,aContent);
			String description = SysInfoUtil.getValue(vdContent, "Description",'=');
			// Adapters whose Description reads "No VDs have been configured" produce no rows.
			if(description.equals("No VDs have been configured")){
				logger.debug("No VDs have been configured");
				continue;
			}
			String[] vdContents = getVdContent(number,vdContent);
			// Index 0 is the text before the first "/cN/vM :" header, so the loop starts at 1.
			// Example: a section holding /c0/v0 and /c0/v1 splits into three parts.
			for(int i = 1;i < vdContents.length;i++){
				Map<String, String> vdInfo = this.parseVdInfo(vdContents[i]);
				// Column order must match getDisplayFields(). Fields the parser did not fill come
				// back from the map as null.
				values = new String[] {
						//Adapter Number 
						String.valueOf(number),
						//Diskgroup ID
						fVal(vdInfo.get(getDisplayFields()[1])),
						//Virtual Drive ID
						fVal(vdInfo.get(getDisplayFields()[2])),
						fVal(vdInfo.get(getDisplayFields()[3])),
						//Name
						fVal(vdInfo.get(getDisplayFields()[4])),
						//RAID Level
						fVal(vdInfo.get(getDisplayFields()[5])),
						//Size
						fVal(vdInfo.get(getDisplayFields()[6])),
						fVal(vdInfo.get(getDisplayFields()[7])), 
						fVal(vdInfo.get(getDisplayFields()[8])),
						//Number Of Drives
						fVal(vdInfo.get(getDisplayFields()[9])),
						//Number Of Spans
						fVal(vdInfo.get(getDisplayFields()[10])), 
						fVal(vdInfo.get(getDisplayFields()[11])),
						//Current Cache Policy
						fVal(vdInfo.get(getDisplayFields()[12])),
						fVal(vdInfo.get(getDisplayFields()[13])),
						//Current Access Policy
						fVal(vdInfo.get(getDisplayFields()[14])),
						fVal(vdInfo.get(getDisplayFields()[15])),
						//Encryption
						fVal(vdInfo.get(getDisplayFields()[16])),
						fVal(vdInfo.get(getDisplayFields()[17])),
						fVal(vdInfo.get(getDisplayFields()[18])),
						fVal(vdInfo.get(getDisplayFields()[19])),
						fVal(vdInfo.get(getDisplayFields()[20])),
						fVal(vdInfo.get(getDisplayFields()[21])),
						fVal(vdInfo.get(getDisplayFields()[22])),
						fVal(vdInfo.get(getDisplayFields()[23])),
						// VD State
						fVal(vdInfo.get(getDisplayFields()[24])),
				};

				combineResult(result, values);	
			}
		}

		return result.toArray(new String[result.size()][]);
	}
	
	private String[] getVdContent(Integer controllerId,String aVdContent){
		// The controller number is part of the pattern, so only headers of this controller split
		// the section.
		return aVdContent.split("/c" + controllerId + "/v(\\d+) :");
	}

	private Map<String, String> parseVdInfo(String aVdContent){
		Map<String, String> vd = new HashMap<String, String>();
		char splitChar = '=';
		if(Strings.isNullOrEmpty(aVdContent)){
			return vd;
		}
		// A parse failure is logged and the map filled so far is returned. A short or missing
		// table leaves the later columns absent.
		try{
			List<String> vdTable = this.parseVdTableInfo(aVdContent);
			// Table token indexes: 0 DG, 1 VD, 2 TYPE, 3 State, 4 Access, 6 Cache, 9 and 10 size
			// and unit, 11 Name. Example row "0/0 RAID1 Optl RW Yes RWBD - OFF 9.088 TB" gives DG
			// "0", VD "0", level "RAID 1", Size "9.088 TB" and Name "".
			vd.put(getDisplayFields()[1],vdTable.get(0));
			vd.put(getDisplayFields()[2],vdTable.get(1));
			vd.put(getDisplayFields()[4], vdTable.get(11));
			vd.put(getDisplayFields()[5],vdTable.get(2));
			vd.put(getDisplayFields()[6], StringUtil.apendStrings(new Object[]{vdTable.get(9), " ", vdTable.get(10)}));
			vd.put(getDisplayFields()[12], getCurrentCacheDesc(vdTable.get(6)));
			vd.put(getDisplayFields()[14], getCurrentAccessDesc(vdTable.get(4)));
			vd.put(getDisplayFields()[24], getStateDesc(vdTable.get(3)));

			// The remaining fields come from "label = value" lines. Several of them use labels
			// that differ from the display field names.
			vd.put(getDisplayFields()[8], SysInfoUtil.getValue(aVdContent, getDisplayFields()[8],splitChar));
			vd.put(getDisplayFields()[9], SysInfoUtil.getValue(aVdContent, "Number of Drives Per Span",splitChar));
			vd.put(getDisplayFields()[10], SysInfoUtil.getValue(aVdContent, getDisplayFields()[10],splitChar));
			vd.put(getDisplayFields()[11], SysInfoUtil.getValue(aVdContent, "Write Cache(initial setting)",splitChar));
			vd.put(getDisplayFields()[15], SysInfoUtil.getValue(aVdContent, getDisplayFields()[15],splitChar));
			vd.put(getDisplayFields()[16], SysInfoUtil.getValue(aVdContent, "Encryption",splitChar));
		
		}catch(Exception e){
			logger.debug("Parse vd records fail, Exception = {}",e.getMessage());
		}
		return vd;
	}

	private List<String> parseVdTableInfo(String aVdContent){
		//DG/VD TYPE  State Access Consist Cache Cac sCC     Size Name
		//0/0   RAID1 Optl  RW     Yes     RA?,? ,AS3,OFF 9.088 TB
		String tableTitle = "DG/VD( )+TYPE( )+State( )+Access( )+Consist( )+Cache( )+Cac( )+sCC( )+Size Name";
		List<String> vdTable = this.parseTable(aVdContent,tableTitle);
		//Size of the MB and GB in the next Item,Name can't be blank
		if(vdTable.get(vdTable.size() - 1).equals("MB") || vdTable.get(vdTable.size() - 1).equals("GB") || vdTable.get(vdTable.size() - 1).equals("TB")){
			vdTable.add("");
		}
		return vdTable;
	}

	/**
	 * Parse table from storcli output.
	 * @param aVdContent is need parse content
	 * @param aTitle is first title regular expresion
	 * @return parsed table format list.(no title)
	 */
	private List<String> parseTable(String aVdContent,String aTitle){
		List<String> table = new ArrayList<String>();
		// This takes the text after the first title match and splits it by the platform line
		// separator. Element 1 is taken as the dashed separator line. The split throws if the
		// title is not found.
		String[] tableContent = aVdContent.split(aTitle)[1].split(System.lineSeparator());
		String seperator = tableContent[1];
		int seperatorCount = 0;
		for (String str : tableContent) {
			//The first two lines are the title
			if(str.equals(seperator)){
				seperatorCount++;
			}else{
				//end of table line is the second seperator.
				StringTokenizer st = new StringTokenizer(str,"/ ");
				while(st.hasMoreTokens()){
					String token = st.nextToken();
					if(token.startsWith("RAID")){
						// A joined level such as "RAID10" is split into "RAID 10".
						token = "RAID " + token.substring(4);
					}
					table.add(token);
				}
			}
			if(seperatorCount == 2){
				break;
			}
		}
		return table;
	}

	/**
	 * Example: "RWBD" gives "Read Ahead, WriteBack, Direct IO". Any code not starting with "NR"
	 * counts as read ahead.
	 */
	private String getCurrentCacheDesc(String aCache){
		//RA?,? ,AS3,OFF
		StringBuilder tempCache = new StringBuilder();
		//RA
		if(aCache.startsWith("NR")){
			//No read ahead
			tempCache.append("No Read Ahead");
		}else{
			tempCache.append("Read Ahead");
		}
		tempCache.append(", ");
		
		//WB
		if(aCache.contains("AWB")){
			//Always WriteBack
			tempCache.append("Always WriteBack");
		}else if(aCache.contains("WT")){
			tempCache.append("WriteThrough");
		}else{
			tempCache.append("WriteBack");
		}
		tempCache.append(", ");
		
		// When the code ends in neither C nor D, the text ends with a trailing ", ".
		if(aCache.endsWith("C")){
			tempCache.append("Cached IO");
		}else if(aCache.endsWith("D")){
			tempCache.append("Direct IO");
		}
		return tempCache.toString();
	}

	private String getCurrentAccessDesc(String aAccessStr){
		String actionStr = "";
		// Unknown access codes are passed through unchanged.
		switch(aAccessStr){
			case "RO":
				actionStr = "Read Only";
				break;
			case "RW":
				actionStr = "Read Write";
				break;
			case "HD":
				actionStr = "Hidden";
				break;
			case "TRANS":
				actionStr = "TransportReady";
				break;
			case "B":
				actionStr = "Blocked";
				break;
			default:
				actionStr = aAccessStr;
		}
		return actionStr;
	}

	/**
	 * Get the state description by the state string
	 *
	 * @param state state string of the input parameter
	 * @return state description 
	 */
	private String getStateDesc(String state) {
		String actionStr = "";
		
		// Unknown state codes are passed through unchanged.
		switch (state){
		// CacheCade
		case "Cac":
			actionStr = "CacheCade";
			break;
		case "Rec":
			actionStr = "Recovery";
			break;
		// OffLine
		case "OfLn":
			actionStr = "OffLine";
			break;
		// Partially Degraded (VD reduced redundancy)
		case "Pdgd":
			actionStr = "Partially Degraded";
			break;
		// Degraded
		case "Dgrd":
			actionStr = "Degraded";
			break;
		// Optimal
		case "Optl":
			actionStr = "Optimal";
			break;
		default:
			actionStr = state;
		}
		return actionStr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCommand() {
		return "StorCli64 /call/vall show all";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "StorageVD parser on Windows/Linux platform";
	}
	
	/**
	 * @param aNumbers list of the adapter number.
	 */
	public void setAdapterNumbers(List<Integer> aNumbers) {
		mAdapterNumbers = aNumbers;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDGList(List<DiskGroup> aDGList) {
		// The disk group comes from the DG column of the table, so an external list is ignored.
		return;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Pair<Integer, Integer>> getAdapterAndDiskgroup() {
		// Records are cached on first use, and later calls reuse them.
		if(null == mData) { 
			mData = getRecords();
		}
		return getAdapterAndDiskgroup(mData);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Pair<Integer, Integer>> getAdapterAndDiskgroup(String aContent) {
		if(null == mData) {
			mData = execute(aContent);
		}
		return getAdapterAndDiskgroup(mData);
	}

	private List<Pair<Integer, Integer>> getAdapterAndDiskgroup(String[][] aRecord) {
		List<Pair<Integer, Integer>> numbers = new ArrayList<Pair<Integer, Integer>>();
		Integer adapterNum = null;
		Integer diskgroupNum = null;
		Pair<Integer, Integer> number = null;
		
		// Rows whose fields don't parse as integers are skipped.
		for(int i = 0; i < mData.length; i++) {
			try {
				adapterNum = Integer.parseInt(mData[i][1]);
				diskgroupNum = Integer.parseInt(mData[i][3]);
				number = new Pair<Integer, Integer>(adapterNum, diskgroupNum);

				numbers.add(number);
			} catch (NumberFormatException nfe) {
				/*
				 * The exception number format may be occurred.
				 * but it will not stop process. 
				 */
			}
		}
		
		return numbers;
	}
	

	/**
	 * This method is to get the adapter content.
	 * @param aIdx Adapter Id
	 * @param aContent adapter content 
	 * @return adapter content
	 */
	private String getVdContentByAdapter(Integer aIdx, String aContent) {
		String keyword = "Controller = " + aIdx;
		int adapterIndex = aContent.indexOf(keyword);
		if (-1 == adapterIndex) {
			return "";
		}

		int adapters = mAdapterNumbers.size();
		if (0 == adapters) {
			// 0 == the number of adapters
			return "";
		} else if (1 == adapters) {
			// 1 == the one adapter
			return aContent;
		} else {
			// 1 < the adapters
			// Adapter # + 1
			int lastAdapterIndex = aContent.indexOf("Controller = "
					+ String.valueOf(aIdx + 1));
			// The section ends at the "Controller = " line of the next adapter number, or at the
			// end of the output.
			if (-1 != lastAdapterIndex) {
				return aContent.substring(adapterIndex, lastAdapterIndex);
			} else {
				return aContent.substring(adapterIndex);
			}
		}
	}
}
