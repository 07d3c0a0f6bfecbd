/*
 * Builds processor records from dmidecode output: the constructor runs the command once and caches
 * its text, getRecords passes that text to execute, and execute turns each DMI type 4 block into
 * an eighteen-value row. getSystemType reads the same cached text to label the machine. Output
 * that is empty or says the command is not found is never cached, so the cache stays null.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.processor.ProcessorEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DmiProcessorInfo extends AbstractProcessor implements
		ICommandParser {

	/**
	 * Null until the constructor accepts dmidecode output; getRecords and getSystemType both read
	 * it.
	 */
	private String mDmiContent = null;

	public DmiProcessorInfo() {
		String content = CommandShell.execute("dmidecode");
		if (!content.equals("")){
			if (-1 == content.indexOf("command not found")){
				mDmiContent = content;
			}
		}
	}
	
	@Override
	public String[][] execute(String aContent) {
		List<String[]> result = new ArrayList<String[]>();
		
		if (null == aContent) {
			return returnResult(result);
		}
		
		DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
		// DMI type 4: processor information
		String dmiItem4[] = dmiInfo.getDMITypeInfoString(4);
		if (null == dmiItem4 || 0 == dmiItem4.length) {
			return returnResult(result);
		}
		
		for (int i = 0; i < dmiItem4.length; i++) {
			String processorId = dmiInfo.getValue(dmiItem4[i], "ID");
			processorId = processorId.replace(" ", "");
			
			if (isNullCPU(processorId)) {
				continue;
			}
			
			String processorVersion = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.VERSION);
			String socket = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.SOCKET_DESIGNATION);
			String currentSpeed = dmiInfo.getValue(dmiItem4[i], "Current Speed");
			String maxSpeed = dmiInfo.getValue(dmiItem4[i], "Max Speed");
			String manufacturer = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.MANUFACTURER);
			String family = dmiInfo.getValue(dmiItem4[i], "Family");
			String signature = dmiInfo.getValue(dmiItem4[i], "Signature");
			String coreCount = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.CORE_COUNT);
			String coreEnabled = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.CORE_ENABLED);
			String threadCount = dmiInfo.getValue(dmiItem4[i], ProcessorEnum.THREAD_COUNT);
			
			//Trim the unit in the speed
			currentSpeed = SysInfoUtil.trimSpeedUint(currentSpeed);
			maxSpeed = SysInfoUtil.trimSpeedUint(maxSpeed);
			
			// Name joins version, " CPU " and the trimmed current speed, so version V at speed S
			// gives "V CPU S"; columns with no dmidecode source stay empty, and every row gets
			// Processor Index "0".
			String[] values = {        			
					processorVersion + " CPU " + currentSpeed, //Name
					manufacturer + " " + family + " " + signature, //Description
					socket, //SocketType
					processorVersion, //Version
					"", //VoltageCaps
					processorId, //ProcessorId
					manufacturer, //Manufacturer
					currentSpeed, //Current Speed
					maxSpeed, //Max Speed
					"", //L1 Cache Size
					"", //L1 Cache Speed
					"", //L2 Cache Ext Size
					"", //L3 Cache Ext Size
					coreCount, //Core Count
					coreEnabled, //EnabledCore Count
					threadCount, //Thread Count					
					"", //Processor Status
					"0" //Processor Index
			};
			
			 combineResult(result, values);
		}

		return returnResult(result);
	}

	public String getSystemType(){
		String strSystemType = "";

		try {
			DMITypeInfo dmiInfo = new DMITypeInfo(mDmiContent);
			String dmiItem4[] = dmiInfo.getDMITypeInfoString(4);
			if (0 != dmiItem4.length) {
				String family = dmiInfo.getValue(dmiItem4[0], "Family").trim();
				
				// Only the first type 4 block is read: family "Itanium 2" gives "Itanium 2 based
				// Server" whatever the count, otherwise a total count above one gives Server and
				// one or fewer gives PC.
				strSystemType = family + " based ";
				if (-1 != family.toLowerCase(Locale.ENGLISH).indexOf("itanium")){//Itanium
					strSystemType += "Server";
				} else {
					if (this.getTotalCount() > 1){
						strSystemType += "Server";
					} else {
						strSystemType += "PC";
					}
				}
			}
		}catch (Exception e) {
		}

		// Stays empty when there is no type 4 block or when any step above throws, because the
		// catch discards the exception.
		return strSystemType;
	}	
	
	@Override
	public String getCommand() {
		return "dmidecode";
	}

	@Override
	public String getDescription() {
		return "Processor(dmidecode) parser on Linux(RehHat and Suse) platform";
	}

	public String[][] getRecords() {
		// A null cache takes execute's early return with an empty list.
		return execute(mDmiContent);
	}
	
	/**
	 * An ID printed as "00 00 00 00 00 00 00 00" becomes sixteen zeros once execute strips the
	 * spaces, so it matches.
	 */
	private boolean isNullCPU(String aProcessorId) {
		return "0000000000000000".equals(aProcessorId);
	}
}
