/*
 * Runs as a TimerTask that gathers every SysInfoNameEnum category into one JSON object and passes
 * the string to BeanUtil.writeToXML for ./systeminfo.xml. Each key is a category's numeric value,
 * and each value is that category's array of key/value row objects. A category that throws is
 * logged and left out, so the other categories are still written.
 */
package com.velvera.ssm.dao.systeminfo.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoMain;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemInfoTask extends TimerTask {
	private static Logger logger = LoggerFactory.getLogger(SystemInfoTask.class);

	public SystemInfoTask() {
	}

	/**
	 * Collects every item contained in the {@code SysInfoNameEnum} and writes
	 * the result to {@code ./systeminfo.xml}.
	 *
	 * @see #getAllSystemInfo()
	 */
	@Override
	public void run() {
		// Start to Monitor System Info
		logger.info("Monitoring Systeminfo, scheduled by Timer");
		String jsonObject = getAllSystemInfo();

		BeanUtil.writeToXML(jsonObject, "./systeminfo.xml");
	}

	public String getAllSystemInfo() {

		JsonObject allCategories = new JsonObject(); // keys: SysInfoNameEnum values,
														// values:
														// JsonArray<JsonObject>

		for (SysInfoNameEnum item : SysInfoNameEnum.values()) {
			logger.debug("Getting system info item {} ... ", item.getName());
			try {
				// Catching per item keeps one failing category from stopping the rest of the loop.
				JsonArray deviceListArray = getSystemInfoArrayByElementValue(item);
				// The key is the numeric value as a string, for example "3", not the item's name.
				allCategories.add(String.valueOf(item.getValue()), deviceListArray);
			} catch (Exception e) {
				logger.error("Fails to get system info item : " + item.getName(), e);
			}

		}
		return allCategories.toString();

	}

	public String getSystemInfoByElementValue(SysInfoNameEnum aDevice) {

		return getSystemInfoArrayByElementValue(aDevice).toString();
	}

	private JsonArray getSystemInfoArrayByElementValue(SysInfoNameEnum aDevice) {

		// A new SysInfoMain is created for every category read; no instance is shared between
		// calls.
		SysInfoMain sysInfoMain = new SysInfoMain();

		String[][] data = sysInfoMain.getRecord(aDevice, null, null);

		JsonArray deviceListArray = new JsonArray();
		for (int i = 0; i < data.length; i++) {
			JsonObject deviceKeyValueMap = new JsonObject();
			// Pairs are read at j and j+1, the same alternating key/value layout that
			// SSMAgentSystemInfoImp uses.
			for (int j = 0; j < data[i].length; j += 2) {
				deviceKeyValueMap.addProperty(data[i][j], data[i][j + 1]);
			}

			deviceListArray.add(deviceKeyValueMap);
		}
		return deviceListArray;
	}

}
