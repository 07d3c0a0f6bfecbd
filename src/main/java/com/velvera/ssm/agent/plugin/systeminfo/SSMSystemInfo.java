/*
 * Turns the records of each system info category into JSON and back, and prints them. Each record
 * from SysInfoMain is a flat array of alternating keys and values, and becomes one JSON object in
 * a category's array. All categories together form one object keyed by each category's numeric
 * value as a string. The dump methods parse that text again and print each device's entries.
 */
package com.velvera.ssm.agent.plugin.systeminfo;

import com.velvera.ssm.sysinfo.cli.SysInfoMain;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSMSystemInfo {

	private static Logger logger = LoggerFactory.getLogger(SSMSystemInfo.class);
	
	@SuppressWarnings("unchecked")
	public String getAllSystemInfo()	{
		JSONObject allCategories = new JSONObject();
		for (SysInfoNameEnum item : SysInfoNameEnum.values()) {
			logger.debug("Getting system info item {} ... ", item.getName());
			try {
				JSONArray deviceListArray = getSystemInfoArrayByElementValue(item);
	            allCategories.put(String.valueOf(item.getValue()), deviceListArray);
			} catch(Exception e) {
				logger.error("Fails to get system info item : " + item.getName(), e);
			}
        }
		return allCategories.toString();
	}

	public String getSystemInfoByElementValue(SysInfoNameEnum aDevice)	{
		return getSystemInfoArrayByElementValue(aDevice).toString();
	}
	
	/**
	 * Expects the layout produced by getAllSystemInfo, with one array per category under the
	 * string form of its value.
	 */
	public void dumpAllSystemInfo(String jsonStr)	{
		JSONObject allCategories = (JSONObject)JSONValue.parse(jsonStr);
		for (SysInfoNameEnum item : SysInfoNameEnum.values()) {
            System.out.println(">> Category["+item.getValue()+"]");
            JSONArray allDevicesArray = (JSONArray)allCategories.get(String.valueOf(item.getValue()));
            dumpSystemInfoByElement(allDevicesArray);
        }
	}
	
	public void dumpSystemInfoByElement(String jsonStr)	{
		JSONArray allDevicesArray = (JSONArray)JSONValue.parse(jsonStr);
		dumpSystemInfoByElement(allDevicesArray);
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject parseAllSystemInfo(String jsonStr)
	{
		// JSONValue.parse returns null for malformed text; the cast throws ClassCastException when
		// the top-level JSON is not an object.
		return (JSONObject) JSONValue.parse(jsonStr);
	}
	
	@SuppressWarnings("unchecked")
	public JSONArray parseSystemInfoByElement(String jsonStr)
	{
		return (JSONArray)JSONValue.parse(jsonStr);
	}
	
	@SuppressWarnings("unchecked")
	private JSONArray getSystemInfoArrayByElementValue(SysInfoNameEnum aDevice)
	{
		SysInfoMain sysInfoMain = new SysInfoMain();
		// For example, a row {"name","eth0","mtu","1500"} becomes {"name":"eth0","mtu":"1500"}.
		String[][] data = sysInfoMain.getRecord(aDevice, null, null);
		JSONArray deviceListArray = new JSONArray();
		for(int i=0; i<data.length; i++) {
			JSONObject deviceKeyValueMap = new JSONObject();
			// each record holds alternating key/value entries
			for(int j=0; j<data[i].length; j+=2) {
				// A key that repeats within a row keeps its last value; a row of odd length throws
				// ArrayIndexOutOfBoundsException, which getAllSystemInfo catches.
				deviceKeyValueMap.put(data[i][j], data[i][j+1]);
			}
			deviceListArray.add(deviceKeyValueMap);
		}
		return deviceListArray;
	}
	
	@SuppressWarnings("unchecked")
	private void dumpSystemInfoByElement(JSONArray allDevicesArray) {
		System.out.println(">> allDevicesArray.size()="+allDevicesArray.size());
		for(int idx=0; idx<allDevicesArray.size(); idx++) {
	        System.out.println(">> Device["+idx+"]");
			JSONObject device = (JSONObject)allDevicesArray.get(idx);
			// JSONObject is a HashMap, so entries print in no fixed order.
			Set<Map.Entry> set = device.entrySet();
	        for(Map.Entry entry : set) {
	            String key = (String)entry.getKey();
	            String value = (String)entry.getValue();
	            System.out.println(key + "=" + value);
	        }
		}
	}
	
	/**
	 * Prints every category, then the account category by itself, for a manual run from the
	 * command line.
	 */
	public static void main(String[] args)
	{
		SSMSystemInfo allSystemInfo = new SSMSystemInfo();
        String all = allSystemInfo.getAllSystemInfo();
        allSystemInfo.dumpAllSystemInfo(all);
        
        System.out.println("\n\n");
        
        // retrieve by element
        String accountStr = allSystemInfo.getSystemInfoByElementValue(SysInfoNameEnum.account);
        allSystemInfo.dumpSystemInfoByElement(accountStr);
	}
}
