/*
 * Configures BaseSystemInfo for baseboard records. It uses OID table 100.1.6 with sixteen columns,
 * types two index columns as integer, and picks baseBoardIndex as the key whose row holds the
 * instance number.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.LinkedHashMap;

public class BaseboardImp extends BaseSystemInfo{
	@Override
	public LinkedHashMap<String, String> getKeyOID() {
		// Keys must match the JSON field names exactly, spaces included, as in "Asset Tag". The
		// map value is the column number, so "Serial Number" on the first object is written under
		// "100.1.6.1.16.1".
		LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();
		keys.put("baseBoardIndex", "1");
		keys.put("baseBoardChassisIndex", "2");
		keys.put("baseBoardStateCapabilities", "3");
		keys.put("baseBoardStateSettings", "4");
		keys.put("baseBoardStatus", "5");
		keys.put("baseBoardFeatureFlags", "6");
		keys.put("baseBoardType", "7");
		keys.put("baseBoardTypeName", "8");
		keys.put("baseBoardLocationName", "9");
		keys.put("Manufacturer", "10");
		keys.put("Product", "11");
		keys.put("Version", "12");
		keys.put("baseBoardServiceTagName", "13");
		keys.put("baseBoardPiecePartIDName", "14");
		keys.put("Asset Tag", "15");
		keys.put("Serial Number", "16");
		return keys;
	}

	@Override
	public LinkedHashMap<String, String> getKeyType() {
		// Any key not listed here defaults to the string type in BaseSystemInfo.
		LinkedHashMap<String, String> types = new LinkedHashMap<String, String>();
		types.put("baseBoardChassisIndex", "integer");
		types.put("baseBoardIndex", "integer");
		return types;
	}

	@Override
	public String getUniqueKey() {
		return "baseBoardIndex";
	}

	@Override
	public String getOIDTable() {
		return "100.1.6";
	}

	@Override
	public SysInfoNameEnum getSysInfoNameEnum() {
		return SysInfoNameEnum.baseboard;
	}

}
