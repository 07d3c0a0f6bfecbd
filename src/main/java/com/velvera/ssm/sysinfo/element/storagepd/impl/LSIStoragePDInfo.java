/*
 * Runs the MegaCli physical-drive listing for every adapter and turns its text output into one row
 * of string fields per drive. getRecords finds the adapter numbers if none were set, loads the
 * disk groups with their arrays, runs the listing and passes the output to execute. execute cuts
 * the output into adapter sections with getAdapterContent, then walks each section one drive at a
 * time, using the enclosure label as the boundary between drives. For each drive it derives the
 * disk group and span from the firmware state, and for rebuilding or copyback drives it runs a
 * second command to get the progress. execute reads mAdapterNumbers, so getRecords or
 * setAdapterNumbers must fill it first.
 */
package com.velvera.ssm.sysinfo.element.storagepd.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storagepd.IStoragePDInfo;
import com.velvera.ssm.sysinfo.element.storagevd.DiskGroup;
import com.velvera.ssm.sysinfo.element.storagevd.impl.LSIStorageVDwDGInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.LSIUtil;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LSIStoragePDInfo extends AbstractStoragePDInfo implements IStoragePDInfo, ICommandParser {   

	/**
	 * Adapter numbers to scan. getRecords fills this only when it is still null; execute iterates
	 * over it, and getAdapterContent uses its size.
	 */
	private List<Integer> mAdapterNumbers = null;   	
	/**
	 * Progress command output for the drive being parsed. execute fetches it only when null and
	 * clears it after every drive, so text given through setRebldProgContent is used only if the
	 * first parsed drive is rebuilding or copying back.
	 */
	private String mProgContent = null;
	
	private static final String FW_REBUILD = "rebuild";
	private static final String FW_COPYBACK = "copyback";
	 
	/**
	 * Drives with no resolved placement get span "0" and disk group "-1".
	 */
	private static final String DEFAULT_SPAN_ID = "0";
	private static final String DEFAULT_DG_ID = "-1";
	 
	/**
	 * Disk groups with their array-id-to-span maps, used to place dedicated hot spares.
	 */
	private List<DiskGroup> mDGList = null;  
		
	/**
	 * Returns an empty array when there are no adapters or when anything throws; temporary files
	 * are cleared in either case.
	 */
	public String[][] getRecords() {		
		String[][] result = new String[0][];		
		
		/* Get Adapter #. */				
		if (null == mAdapterNumbers) {
			IStorageAdapterInfo adapters = new LSIStorageAdapterInfo();
			mAdapterNumbers = adapters.getAdapterNumbers();
		}
		
		/* Check adapter.*/
		if (0 == mAdapterNumbers.size()) {			
			return result;
		}
						
		LSIStorageVDwDGInfo vgWDG = new LSIStorageVDwDGInfo();
		vgWDG.setAdapterNumbers(mAdapterNumbers);
		
		// Reloaded on every call, replacing any list given through setDGList.
		mDGList = vgWDG.getDGListWithArrays();
		
		String strAllPDs = null;				
		StringBuilder sb = new StringBuilder();		
		
		try {			
			if (PlatformUtil.isLinux()) {
				/* MegaCli need "" wrapper. */
				sb.append("\"");				
			}else {
				sb.append("cmd /c ");
				/* MegaCli need "" wrapper. */
				sb.append("\"");
			}
									
			/**
			 * Set MegaCli File . 
			 * Need MegaCLi. 
			 * At least one controller. 
			 */			
			sb.append(LSIStorageAdapterInfo.mMegaCliFilePath);
			sb.append("\"");			
			// -aALL lists every adapter in one output, which execute later splits by adapter
			// header.
			sb.append(" -PDList -aALL");
						
			strAllPDs = CommandShell.smartExecute(sb.toString());
			result = this.execute(strAllPDs);
												
		} catch (Exception e) {		
			// The exception is swallowed; result is still empty unless execute had already
			// returned.
			return result;
		} finally {
			LSIUtil.clearTempFiles();	
		}	
												
		return result;
	}

	/**
	 * A single output string can cover many adapters; rows come out in adapter order, then in
	 * drive order within each adapter.
	 */
	@Override
	public String[][] execute(String aContent) {		
		List<String[]> result = new LinkedList<>();
		String[] values = null;
		String slotStr  = null;		
		String diskgroupId = null;
		String span = null;
		Pair<String, String> posPair = null;		
		
		for (Integer number : mAdapterNumbers) { 
					
			String adapterContent = getAdapterContent(number, aContent);
			// The enclosure label opens each drive block; -1 here, including on the empty string
			// for a missing adapter header, means the adapter contributes no rows.
			int slotStart = adapterContent.indexOf(getDisplayFields()[20]);
							
			while (-1 != slotStart) {			
					
				// slotStr runs from this disk's enclosure label to the next enclosure label in the
				// adapter section, so it holds only this disk's fields.
				int slotEnd = adapterContent.indexOf(getDisplayFields()[20], slotStart + getDisplayFields()[20].length());
									
				if (-1 != slotEnd) {
					slotStr = adapterContent.substring(slotStart, slotEnd);
				}else {	
					/* Last slot disk.  */
					slotStr = adapterContent.substring(slotStart);
				}
							
				/* Set default. */				
				diskgroupId = DEFAULT_DG_ID;
				span = DEFAULT_SPAN_ID;   		
				// Lowercased so the later substring tests for hotspare, unconfigured, rebuild and
				// copyback match regardless of case.
				String firmwareState = SysInfoUtil.getValue(slotStr, getDisplayFields()[3]).toLowerCase(Locale.ENGLISH);					
				
				/* Case 1. Configured disk: group and span from the drive's position. */
				if ( -1 == firmwareState.indexOf("hotspare") 
						&& -1 == firmwareState.indexOf("unconfigured") ) {
					
					// The misspelled label is tried first; the correct spelling is used only when
					// that lookup gives an empty string.
					String position = SysInfoUtil.getValue(slotStr, "Drive's postion");
					
					if (position.equals("")) {
						position = SysInfoUtil.getValue(slotStr, "Drive's position");
					}						
					
					// A position without the pattern gives empty ids; the group later falls back
					// to "-1", but the span stays empty.
					posPair = getDiskgroupIdAndSpan(position);
					diskgroupId = posPair.getFirst();
					span = posPair.getSecond();		
											
				}else if (-1 != firmwareState.indexOf("unconfigured")) {
					/* Unconfig Disk. Group : Default, Span : Default.*/
					diskgroupId = DEFAULT_DG_ID;
					span = DEFAULT_SPAN_ID;
				}else {			   
					
					/* Case 2. Hot spare. */
					String type = SysInfoUtil.getValue(slotStr, "\nType");
					
					// Global hot spares keep the default group and span; only dedicated spares are
					// looked up by array id.
					if (-1 == type.indexOf("Global")) {
						
						/* Dedicated hot spare: look up by array id. */ 
						posPair = getDiskgroupIdAndSpan(number, SysInfoUtil.getValue(slotStr, "Array #"));						
						diskgroupId = posPair.getFirst();
						span = posPair.getSecond();
					}										
				}
				
				/* Check disk group. */				 
				diskgroupId = ( diskgroupId.trim().equals("") ) ? DEFAULT_DG_ID : diskgroupId;					
				
				String slotId = SysInfoUtil.getValue(slotStr, getDisplayFields()[2]);
				String encloId = SysInfoUtil.getValue(slotStr, getDisplayFields()[20]);
				String prog = "";
				
				// A state such as "rebuild" or "copyback" triggers a progress lookup for this
				// enclosure and slot.
				if ( -1 != firmwareState.indexOf(FW_REBUILD) 
						|| -1 != firmwareState.indexOf(FW_COPYBACK) ) { 
										
					if (mProgContent == null) {
						mProgContent = getProgContent(firmwareState, encloId, slotId);						
					}				
					prog = parseProgPercentage(encloId, slotId, mProgContent);						
				}		
				
				Pair<String, String> port1Data = getPort1Data(slotStr);
				
				// Index 0 is the adapter number, and the other indexes follow the display-field
				// positions, except 16 to 19, which come from port labels. 18 is the port-1 speed
				// and 19 is the port-1 status, because getPort1Data returns them as (status,
				// speed).
				values = new String[] { String.valueOf(number),							
						fVal(diskgroupId),                             							//  1
						fVal(slotId),                                  							//  2
						fVal(getFirmwareState(firmwareState)),    							//  3
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[4])),		  	//  4
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[5])),		    //  5
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[6])),		    //  6
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[7])),		    //  7
						fVal(getRawSize(SysInfoUtil.getValue(slotStr, getDisplayFields()[8]))), //  8 
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[9])),	    	//  9
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[10])),	   //  10
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[11])),       //  11        	
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[12])),       //  12 
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[13])),       //  13
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[14])),       //  14
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[15])),       //  15
						fVal(SysInfoUtil.getValue(slotStr, "Port's Linkspeed")),      	   //  16
						fVal(SysInfoUtil.getValue(slotStr, "Port status")),     		   //  17
						port1Data.getSecond(),                                 			   //  18
						port1Data.getFirst(),       		                   			   //  19
						fVal(encloId),                  			                       //  20
						fVal(prog),            			                        	   //  21
						fVal(span),                                                    //  22
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[23])),   //  23
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[24])),   //  24
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[25])),   //  25
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[26])),   //  26
						fVal(SysInfoUtil.getValue(slotStr, getDisplayFields()[27]))    //  27
										 };
						
				this.combineResult(result, values);
							
				/** 
				 * Find Next content. Ex : 
				 * 	Enclo Device ID: 24	
				 * 	Slot Number: 0	
				 */		
				String enclosureKeyword = getDisplayFields()[20] + ": " + encloId;
				String slotKeyword = getDisplayFields()[2] + ": " + slotId;
				
				int enclosureFound = adapterContent.indexOf(enclosureKeyword);
				int slotFound = adapterContent.indexOf(slotKeyword, enclosureFound);
										
				// Resumes after the slot line; the loop ends when no further enclosure label
				// remains in the section.
				slotStart = adapterContent.indexOf(getDisplayFields()[20], slotFound + slotKeyword.length());
									
				/* Reset each loop. */				
				mProgContent = null; 
			}							
		}
						
		return result.toArray(new String[result.size()][]);
	}
	
	@Override
	public String getCommand() {		
		// getRecords builds its own command line and does not use this string.
		return "MegaCli64 -PDList -aALLs";
	}

	@Override
	public String getDescription() {		
		return "StoragePD parser on Windows/Linux platform";
	}
	
	public void setAdapterNumbers(List<Integer> aNumbers) {	
		mAdapterNumbers = aNumbers;
	}
	
	/**
	 * Get Diskgroup id & span id 
	 * @param aContent   Target String.
	 * @return Diskgroup   id and span id. Format <Diskgroup id, Span id>.
	 */	
	private Pair<String, String> getDiskgroupIdAndSpan(String aContent) {
		// Each id matches one or more digits. "DiskGroup: 1, Span: 0, Arm: 2" gives ("1", "0").
		// With no match both stay empty.
		Pattern p = Pattern.compile("DiskGroup: ([\\d]+), Span: ([\\d]+), Arm: ([\\d]+)");
		Matcher m = p.matcher(aContent);
		
		String diskGroupId = "";
		String span = "";
		
		// Only the first match is used, and the Arm value is ignored.
		if (m.find()) {														   
		   diskGroupId = m.group(1);
		   span = m.group(2);
		}
		
		return new Pair<String, String>(diskGroupId, span);
	}
	
	/**  Case 2. 
	 * Find Diskgroup Id. By Adapter # & Array id.  
	 * @param aAdapterNumbers  Adapter number.
	 * @param aArrayId   Array id
	 * @return Diskgroup id and span id.
	 */	
 	private Pair<String, String> getDiskgroupIdAndSpan(int aAdapterNumbers, String aArrayId) {
		
		// Without a disk-group list, dedicated spares fall back to the defaults.
		if (null == mDGList){
			return new Pair<String, String>(DEFAULT_DG_ID, DEFAULT_SPAN_ID);
		}
		
		for (DiskGroup dgi : mDGList) {
			// The first group on the same adapter whose array map holds this array id wins; the
			// span is that map's value for the id.
			if ((dgi.getAdapterId() == aAdapterNumbers) && (dgi.getArrayIds().containsKey(aArrayId))) {
				return new Pair<String, String>(String.valueOf(dgi.getDiskGroupId()), dgi.getArrayIds().get(aArrayId));			
			}
		}
		
		return new Pair<String, String>(DEFAULT_DG_ID, DEFAULT_SPAN_ID);
	}
	
	/**
	 * Get progress Percentage.
	 * @param aEncloseureId    Encloseure Id
	 * @param aSlotId          Slot Id
	 * @param aContent         Target String
	 * @return  Progress Percentage
	 */	
	private String parseProgPercentage(String aEncloseureId, String aSlotId, String aContent) {	
		
		String percentage = null;
		
		// Only the first progress line in the content is read. "Progress on Device at Enclosure
		// 24, Slot 3 Completed 45%" yields 24, 3 and 45.
		Pattern p = Pattern.compile("Progress on Device at Enclosure ([\\d]*), Slot ([\\d]*) Completed ([\\d]*)%");
		Matcher m = p.matcher(aContent);
		String value1 = "";
		String value2 = "";
		
		if (m.find()) {														   
		   value1 = m.group(1).trim();
		   value2 = m.group(2).trim();	
		   percentage = m.group(3).trim();		   		   
		}
		
		/* Progress content must equal target content. */ 
		if ((value1.equals(aEncloseureId)) 
				&& (value2.equals(aSlotId))) {													
			return percentage;								
		}
		
		return "NA";
	}
		
	/**
	 * Get progress String content.
	 * @param aFirmwareState  Firmware state
	 * @param aEncloseureId   Encloseure Id
	 * @param aSlotId         Slot Id
	 * @return progress content
	 */
	private String getProgContent(String aFirmwareState, String aEncloseureId, String aSlotId) {
		
		StringBuilder sb = new StringBuilder();	
				
		if (PlatformUtil.isLinux()) {
			/* MegaCli need "" wrapper. */
			sb.append("\"");				
		}else {
			sb.append("cmd /c ");
			/* MegaCli need "" wrapper. */
			sb.append("\"");
		}
		
		/**
		 * Set MegaCli File. 
		 * Need MegaCLi bin. 
		 * At least one controller. 
		 */			
		sb.append(LSIStorageAdapterInfo.mMegaCliFilePath);
		sb.append("\"");		
		
		// A rebuilding drive asks for rebuild progress; any other state reaching here asks for
		// copyback progress.
		if (-1 != aFirmwareState.indexOf(FW_REBUILD)) {
			sb.append(" -PDRbld -ShowProg -PhysDrv");
		}else {
			sb.append(" -PDCpyBk -ShowProg -PhysDrv");	
		}
		
		// The drive is addressed as [enclosure:slot], for example [24:3].
		sb.append(" [");	
		sb.append(aEncloseureId);
		sb.append(":");
		sb.append(aSlotId);		
		sb.append("]");	
		sb.append(" -aALL");	
		
		// The success exit text is passed with the command; what comes back depends on
		// CommandShell.
		return CommandShell.smartExecuteIfMatchContent(sb.toString(), "Exit Code: 0x00");
	}
	
	public void setRebldProgContent(String aStrContent) {
		mProgContent = aStrContent;
	}
	
	/**
	 * Returns the text from "Adapter #N" up to "Adapter #N+1", or to the end of the output when
	 * that header is absent. A single adapter gets the whole output, and a missing header gets an
	 * empty string.
	 */
	private String getAdapterContent(Integer aIdx, String aContent) {
		
		String keyword = "Adapter #" + aIdx;
		int adapterIndex = aContent.indexOf(keyword);
		
		if (-1 == adapterIndex) {
			return "";
		}
		
		int adapters = mAdapterNumbers.size();
	    
		/* Zero adapter. */
		if (0 == adapters) {
			return "";
		}
		
		/* Just one adapter. */
		if (1 == adapters) {
			return aContent;
		}
		
		/* More than one adapter.  Get Adapter until next adapters. */
		int lastAdapterIndex = aContent.indexOf("Adapter #" + String.valueOf(aIdx + 1));
	
		if (-1 != lastAdapterIndex) {
			return aContent.substring(adapterIndex, lastAdapterIndex);
		}
		
		return aContent.substring(adapterIndex);		
	}
	
	/**
	 * Keeps the text before the first comma, so "online, spun up" becomes "online".
	 */
	private String getFirmwareState(String aState) {
		
		int idx = aState.indexOf(",");
		
		if (-1 != idx) {
			return aState.substring(0, idx);
		}		
		
		return aState;
	}
	
	/**
	 * Keeps the text before "[", so "558.911 GB [0x45dd2fb0 Sectors]" becomes "558.911 GB ".
	 */
	private String getRawSize(String aRawSize) {
		
		int idx = aRawSize.indexOf("[");
		
		if ( -1 != idx) {
			return aRawSize.substring(0, idx);
		}		
		
		return aRawSize;		
	}	
	
	/**
	 * Finds the "Port-0 :" line and skips the two lines after it. If the next line holds "Port-1
	 * :", the two lines that follow are read as status and speed. The result is (status, speed),
	 * with missing values given by fVal.
	 */
	private Pair<String, String> getPort1Data(String aStr) {
		
		String line = "";
		String port1Status = "";
		String port1Speed = "";
		
		StringTokenizer st = new StringTokenizer(aStr, "\n");
			        
		while (st.hasMoreTokens()) {
		    line = st.nextToken();			    
			if (line.indexOf("Port-0 :") != -1) {
				st.nextToken();
				st.nextToken();
				if (st.hasMoreTokens() && st.nextToken().indexOf("Port-1 :") != -1 ) {
					port1Status = st.nextToken();
					port1Speed = st.nextToken();
				} 
				
				break;
			}
		}
			
		port1Status = fVal(SysInfoUtil.getValue(port1Status, "Port status"));
		port1Speed = fVal(SysInfoUtil.getValue(port1Speed, "Port's Linkspeed")); 
		
		return new Pair<String, String>(port1Status, port1Speed);
	}	
	
	/**
	 * getRecords overwrites this list with a freshly loaded one.
	 */
	public void setDGList(List<DiskGroup> aDGList) {		
		mDGList = aDGList;
	}	

}
