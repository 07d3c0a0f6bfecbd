/*
 * Describes the operating system SNMP table for the shared BaseSystemInfo code: which records it
 * reads, the column number of each record field, the field that indexes the rows and that field's
 * type.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.LinkedHashMap;

/**
 * Operating system table under 100.1.7, read from the os records.
 */
public class OSImp extends BaseSystemInfo {
	@Override
	public LinkedHashMap<String, String> getKeyOID() {
		// LinkedHashMap keeps the columns in insertion order, 1 to 16; each key is a record field
		// name and each value is its column number under the table.
		LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();
		keys.put("operatingSystemIndex", "1");
		keys.put("Caption", "2");
		keys.put("Description", "3");
		keys.put("Version", "4");
		keys.put("Build Type", "5");
		keys.put("CSD Version", "6");
		keys.put("Manufacturer", "7");
		keys.put("Serial Number", "8");
		keys.put("Registered User", "9");
		keys.put("Organization", "10");
		keys.put("Free Physical Memory", "11");
		keys.put("Free Virtual Memory", "12");
		keys.put("Number Of Processes", "13");
		keys.put("Number Of Users", "14");
		keys.put("Total Virtual Memory Size", "15");
		keys.put("Total Visible Memory Size", "16");
		return keys;
	}

	@Override
	public LinkedHashMap<String, String> getKeyType() {
		// Only the index column gets a type here.
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		types.put("operatingSystemIndex", "integer");
		return types;
	}

	@Override
	public String getUniqueKey() {
		// The same name is the first key in getKeyOID, column 1.
		return "operatingSystemIndex";
	}

	@Override
	public String getOIDTable() {
		return "100.1.7";
	}

	@Override
	public SysInfoNameEnum getSysInfoNameEnum() {
		return SysInfoNameEnum.os;
	}
}
