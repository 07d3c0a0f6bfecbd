/*
 * Shared walk for table plugins whose data arrives as a JSON array of objects. Each subclass
 * supplies the sysinfo element to query, the OID table prefix, a key-to-column map, a key-to-type
 * map, and the key whose row carries the instance number. dumpSNMPMessage fetches the array
 * through SSMSystemInfo unless setDeviceInfo already supplied one. It then writes
 * "table.1.column.instance,type,value" rows for each object, with instances starting at 1, and
 * returns them sorted by OidUtil.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.plugin.systeminfo.SSMSystemInfo;
import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

abstract class BaseSystemInfo implements ISNMPPlugin {
	private LinkedHashMap<String, String> mKeyOid;
	private LinkedHashMap<String, String> mKeyType;
	private String mOIDTable;
	private SysInfoNameEnum mSysInfoNameEnum;
	private JSONArray mDeviceInfo = null;

	public abstract LinkedHashMap<String, String> getKeyOID();

	public abstract LinkedHashMap<String, String> getKeyType();

	/**
	 * Once set, the array is kept and reused on every later dump; the sysinfo query runs only
	 * while this field is null.
	 */
	protected void setDeviceInfo(final JSONArray aDeviceInfo) {
		this.mDeviceInfo = aDeviceInfo;
	}

	@Override
    public String dumpSNMPMessage() {
        this.mSysInfoNameEnum = getSysInfoNameEnum();
        if (null == mDeviceInfo) {
        	mDeviceInfo = getDeviceBySystemInfo(mSysInfoNameEnum);
		}
        mOIDTable = getOIDTable();
		mKeyOid = getKeyOID();
		mKeyType = getKeyType();
		String uniqueKey = getUniqueKey();

		StringBuffer snmpMsg = new StringBuffer();
		int i = 0;
		// A null array, as left by a failed fetch or parse, yields an empty message.
		for (Object object : (null == mDeviceInfo ? new JSONArray() : mDeviceInfo)) {
			JSONObject o = (JSONObject) object;
			for (Map.Entry<String, String> entry : mKeyOid.entrySet()) {
				Object value = o.get(entry.getKey());
				String type = "string";
				if (null != mKeyType.get(entry.getKey())) {
					type = mKeyType.get(entry.getKey());
				}
				String cValue = null;
				if (value != null) {
					// Strips the registered sign (U+00AE) from every value before it is written.
					cValue = (value).toString().replaceAll("\u00ae", "");
				}
				// Keys that are missing from an object, or whose text is empty, produce no row.
				if (null != o.get(entry.getKey()) && o.get(entry.getKey()).toString().length() > 0) {
					snmpMsg.append(mOIDTable + ".1." + entry.getValue() + "." + (i + 1) + "," + type + "," + cValue + "\n");
				}
				// The unique key also gets a row whose value is the instance number, such as
				// "100.1.6.1.1.1,integer,1" for the first baseboard. If the object holds that key
				// too, both rows share the same OID.
				if (entry.getKey().equals(uniqueKey)) {
					snmpMsg.append(mOIDTable + ".1." + entry.getValue() + "." + (i + 1) + "," + type + "," + (i + 1) + "\n");
				}
			}
			i++;
		}

        return OidUtil.toSortedSNMPMessage(snmpMsg.toString());
    }

	private JSONArray getDeviceBySystemInfo(SysInfoNameEnum aSysInfoNameEnum){
		SSMSystemInfo allSystemInfo = new SSMSystemInfo();
		JSONArray arr = null;

		try {
			String str = allSystemInfo.getSystemInfoByElementValue(aSysInfoNameEnum);

			// Any exception from the query, parse or cast is swallowed, and null is returned.
			arr =(JSONArray) JSONValue.parse(str);

	    } catch (Exception e) {
	    }
	    return arr;
	}

    public abstract SysInfoNameEnum getSysInfoNameEnum();

    public abstract String getOIDTable();

	public abstract String getUniqueKey();
}
