/*
 * Configures BaseSystemInfo for BIOS records. It uses OID table 100.1.5 with twenty-one columns,
 * types the two index keys as integer, and picks systemBIOSIndex as the key whose row holds the
 * instance number.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.LinkedHashMap;

public class BiosImp extends BaseSystemInfo {
	@Override
	public LinkedHashMap<String, String> getKeyOID() {
		// Keys are matched exactly against the JSON field names, so "Release Date" or "UFFN" must
		// appear in that exact form. For example, "Version" on the second object is written under
		// "100.1.5.1.8.2".
		LinkedHashMap<String,String> keys = new LinkedHashMap<String, String>();
		keys.put("systemBIOSIndex", "1");
		keys.put("systemBIOSChassisIndex","2");
		keys.put("systemBIOSStateCapabilities", "3");
		keys.put("systemBIOSStateSettings", "4");
		keys.put("systemBIOSStatus", "5");
		keys.put("systemBIOSSize", "6");
		keys.put("Release Date", "7");
		keys.put("Version", "8");
		keys.put("systemBIOSStartingAddress", "9");
		keys.put("systemBIOSEndingAddress", "10");
		keys.put("Manufacturer", "11");
		keys.put("systemBIOSCharacteristics", "12");
		keys.put("systemBIOSCharacteristicsExt1", "13");
		keys.put("systemBIOSCharacteristicsExt2", "14");
		keys.put("systemBIOSSerialNumber", "15");
		keys.put("Backup Version", "16");
		keys.put("Golden Version", "17");
        keys.put("Staging Version", "18");
        keys.put("UFFN", "19");
        keys.put("MCU Capsule Version", "20"); 
        keys.put("Staging MCU Capsule Version", "21"); 
		return keys;
	}

	@Override
	public LinkedHashMap<String, String> getKeyType() {
		// Only these two keys are written as integer; every other column defaults to string.
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		types.put("systemBIOSChassisIndex", "integer");
		types.put("systemBIOSIndex", "integer");
		return types;
	}

	@Override
	public String getOIDTable() {
		return "100.1.5";
	}

	@Override
	public SysInfoNameEnum getSysInfoNameEnum() {
		return SysInfoNameEnum.bios;
	}

	@Override
	public String getUniqueKey() {
		// This key's column 1 row carries the instance number, so the first object gets
		// "100.1.5.1.1.1,integer,1".
		return "systemBIOSIndex";
	}

}
