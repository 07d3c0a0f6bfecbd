package com.velvera.ssm.sysinfo.element.storagevd.impl;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.storageadapter.IStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storageadapter.impl.LSIStorageAdapterInfo;
import com.velvera.ssm.sysinfo.element.storagevd.DiskGroup;
import com.velvera.ssm.sysinfo.element.storagevd.IStorageVDInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.LSIUtil;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class collects the storagevd information of LSIStorageVD.
 */
public class LSIStorageVDInfo extends AbstractStorageVDInfo implements IStorageVDInfo, ICommandParser {
	/**
	 * 2D String array to store the data of the LSI storage virtual disk.
	 */
	protected String[][] mData = null;
	
	/**
	 * LSI hardware adapter number.
	 */
	private List<Integer> mAdapterNumbers = null;
	
	/**
	 * Default diskgroup ID. It means cannot get the diskgroup ID by current
	 * collect message.
	 */
	private static final int DEFAULT_DG_ID = -1;

	/**
	 * LSI disk group list (Virtual drive and physical drive).
	 */
	private List<DiskGroup> mDGList = null;

	/**
	 * Constructor.
	 */
	public LSIStorageVDInfo() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public String[][] getRecords() {
		// Callers get an empty array, never null, when there are no adapters or the command fails.
		String[][] result = new String[0][];
		
		//get the adapter list if it has not been set
		if(null == mAdapterNumbers) {
			// The adapter list is queried only once. A list given through setAdapterNumbers skips
			// the query.
			IStorageAdapterInfo adapters = new LSIStorageAdapterInfo();			
			mAdapterNumbers = adapters.getAdapterNumbers();
		}
		
		if(0 == mAdapterNumbers.size()) {
			return result;
		}

		//get disk group list (Virtual drive and physical drive)
		LSIStorageVDwDGInfo vgWDG = new LSIStorageVDwDGInfo();
		vgWDG.setAdapterNumbers(mAdapterNumbers);
		// The disk group list is rebuilt on every call and replaces any list passed to setDGList.
		// getDiskGroupId reads it while the rows are parsed.
		mDGList = vgWDG.getDGListWithVGs();

		String strAllVDs = null;
		StringBuilder sb = new StringBuilder();
		
		// Any exception while running or parsing ends with an empty result. The finally block
		// clears the temp files either way.
		try {
			//compose the execute string
			if(PlatformUtil.isLinux()) {
				// The tool path is wrapped in quotes so a path with spaces stays one argument. On
				// Windows the line runs through cmd /c.
				sb.append("\"");
			} else {
				sb.append("cmd /c ");
				sb.append("\"");
			}
			sb.append(LSIStorageAdapterInfo.mMegaCliFilePath);
			sb.append("\"");
			sb.append(" -LDInfo -Lall -aAll");
			strAllVDs = CommandShell.smartExecute(sb.toString());
			
			//get all adapter content records
			result = execute(strAllVDs);	
		} catch (Exception e) {
			//return the empty result instead of throwing exception
			return result;
		} finally {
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

		for(Integer number: mAdapterNumbers) {
			String adapterContent = getAdapterContent(number, aContent);
			int index1 = -1;
			int index2 = -1;
			//all VD content string
			String strVD = null;
			String keyword = null;
			String vdId, tid, spans, numberOfDrives;
			
			//each virtual drive section starts with "Virtual Drive:"
			index1 = adapterContent.indexOf("Virtual Drive:");
			//if index1 equals to -1 the adapter has no virtual disk.
			while(-1 != index1) {
				//index2 is the next virtual disk information.
				index2 = adapterContent.indexOf("Virtual Drive:", index1 + 1);
				// While more headers follow, the slice runs from this header to the next one, so
				// it holds only this drive's fields. The final drive takes the rest of the section.
				if(-1 != index2) {
					strVD = adapterContent.substring(index1, index2);
				} else {
					strVD = adapterContent.substring(index1);
				}
				//get target ID required by getDiskGroupId method.
				vdId = SysInfoUtil.getValue(strVD, "Virtual Drive");
				//get number of drives and span required by translateRAIDLevel method.
				numberOfDrives = SysInfoUtil.getValue(strVD, getDisplayFields()[9]);
				//fall back to the per span label
				if(numberOfDrives.trim().equals("")) {
					numberOfDrives = SysInfoUtil.getValue(strVD, "Number Of Drives per span");
				}
				spans = SysInfoUtil.getValue(strVD, getDisplayFields()[10]);

				//strVD= "Virtual Drive: 1 (Target Id: 1)..."
				tid = getTargetId(vdId);
				
				// Column order must match getDisplayFields(). The first four columns are built
				// here instead of being read by label.
				values = new String[] {
						//Adapter Number 
						String.valueOf(number),
						//Diskgroup ID
						String.valueOf(getDiskGroupId(number, tid)),
						//Virtual Drive ID
						fVal(vdId.substring(0, vdId.indexOf("("))),
						//Physical Id
						fVal(tid),
						//VD Name
						fVal(SysInfoUtil.getValue(strVD, "Name")),
						//RAID Level
						translateRAIDLevel(fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[5])), spans),
						//Size
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[6])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[7])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[8])),
						//Number Of Drives
						fVal(numberOfDrives), //Drives
						//Number Of Spans
						fVal(spans), //span
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[11])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[12])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[13])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[14])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[15])),
						//Encrypted - Yes or No
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[16])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[17])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[18])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[19])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[20])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[21])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[22])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[23])),
						fVal(SysInfoUtil.getValue(strVD, getDisplayFields()[24])),
				};

				combineResult(result, values);	

				keyword = "Virtual Drive: " + vdId;
				// Searching from just past "Virtual Drive: " plus the value skips the current
				// header, so the loop moves on to the next drive.
				index1 = adapterContent.indexOf("Virtual Drive:", index1 + keyword.length());
			}
		}

		return result.toArray(new String[result.size()][]);
	}
	
	private String translateRAIDLevel(String aRAIDLevel, String aSpans) {
		// More than one span appends "0" to the level: "RAID 1" with spans "2" gives "RAID 10".
		// Spans that are empty or "1" leave the level unchanged.
		boolean isMoreThanOneSpan = !aSpans.equals("1") && !aSpans.equals("");
		String level = "Unknown";
		
		// Only these exact strings are recognized; any other text becomes "Unknown".
		if (aRAIDLevel.equals("Primary-1, Secondary-0, RAID Level Qualifier-0")) {
			level = "RAID 1"; 
		} else if (aRAIDLevel.equals("Primary-0, Secondary-0, RAID Level Qualifier-0")) {
			level = "RAID 0";
		} else if (aRAIDLevel.trim().equals("Primary-0, Secondary-0")) {
			//RAID 0 reported without the qualifier
			level = "RAID 0";
		} else if(aRAIDLevel.equals("Primary-5, Secondary-0, RAID Level Qualifier-3")) {
			level = "RAID 5";
		} else if(aRAIDLevel.equals("Primary-6, Secondary-0, RAID Level Qualifier-3")) {
			level = "RAID 6";
		}
		
		if(isMoreThanOneSpan) {
			return level + "0";
		} else {
			return level;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCommand() {
		return "MegaCli64 -CfgDsply -aAll";
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "StorageVD parser on Windows/Linux platform";
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setAdapterNumbers(List<Integer> aNumbers) {
		mAdapterNumbers = aNumbers;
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
		// The content passed in is parsed only when nothing is cached yet.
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
		
		// Rows whose fields don't parse as integers are skipped instead of failing the whole list.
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
	private String getAdapterContent(Integer aIdx, String aContent) {
		String keyword = "Adapter " + aIdx + " -- Virtual Drive Information:";
		
		int adapterIndex = aContent.indexOf(keyword);
		if (-1 == adapterIndex) {
			return "";
		}

		// With a single adapter, the whole output is returned without slicing.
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
			int lastAdapterIndex = aContent.indexOf("Adapter "
					+ String.valueOf(aIdx + 1)
					+ " -- Virtual Drive Information:");
			// The section ends at the header of adapter aIdx + 1. If that header is absent, the
			// section runs to the end of the output.
			if (-1 != lastAdapterIndex) {
				return aContent.substring(adapterIndex, lastAdapterIndex);
			} else {
				return aContent.substring(adapterIndex);
			}
		}
	}
	
	/**
	 * This method is to get the target ID for the physical ID.
	 * @param aContent virtual drive string
	 * @return target ID.
	 */
	private String getTargetId(String aContent) {
		// e.g. (Target Id: 1)
		Pattern p = Pattern.compile("Target Id: (\\d+)");
		Matcher m = p.matcher(aContent);
		String value = "";

		// With no match, the target ID is passed on as the empty string.
		if (m.find()) {
			value = m.group(1);
		}

		return value.trim();
	}
	
	/**
	 * Get the diskgroup id by the value of adapter number and target id.
	 * @param aAdapterNumbers the adapter number
	 * @param aVDId target id
	 * @return the disk group id by the value of adapter number and target id
	 */
	private int getDiskGroupId(int aAdapterNumbers, String aVDId) {
		// The first group on the same adapter whose VD list contains the target ID wins. The
		// result is -1 when the list is unset or nothing matches.
		if(null == mDGList) {
			return DEFAULT_DG_ID;
		}
		
		for(DiskGroup dgi: mDGList) {
			if((dgi.getAdapterId() != aAdapterNumbers) ||
					!dgi.getVDs().contains(aVDId)) {
				continue;
			}
			return dgi.getDiskGroupId();
		}
		
		return DEFAULT_DG_ID;
	}

	/**
	 * Set DiskGroup List for Physical Drive information.
	 * @param aDGList DiskGroup List
	 */
	public void setDGList(List<DiskGroup> aDGList){
		this.mDGList = aDGList;
	}
}
