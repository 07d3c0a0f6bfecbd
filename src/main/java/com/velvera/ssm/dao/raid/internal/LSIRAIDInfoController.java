package com.velvera.ssm.dao.raid.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.dao.storage.SMARTHardDrive;
import com.velvera.ssm.dao.systeminfo.internal.SSMAgentSystemInfoImp;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The LSI Raid information controller.
 */
public class LSIRAIDInfoController {

	/** The logger. */
	private static Logger logger = LoggerFactory.getLogger(LSIRAIDInfoController.class);

	/** The raid info cache file path. */
	private static final String CACHE_PROPERTIES_FILEPATH = Consts.SD5_PATH + "/cache/lsiraidcache.txt";

	/**
	 * SMART report for the physical drives, rewritten on each cache refresh except on Windows.
	 */
	private static final String REPORT_PROPERTIES_FILEPATH = Consts.SD5_PATH + "/config/SMART_MEGARAID.log";

	/**
	 * Write the Lsi RAID information to the cache file.
	 */
	public void writeToCacheFile() {
		Date d = new Date();
		LSIRAIDCacheHandler scHandler = new LSIRAIDCacheHandler();
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);

		SSMAgentSystemInfoImp systeminfo = new SSMAgentSystemInfoImp();
		JsonArray adapter = systeminfo.getSystemInfoArrayByElementValue(SysInfoNameEnum.storageAdapter.getValue());
		JsonArray vd = systeminfo.getSystemInfoArrayByElementValue(SysInfoNameEnum.storageVD.getValue());
		JsonArray pd = systeminfo.getSystemInfoArrayByElementValue(SysInfoNameEnum.storagePD.getValue());
		JsonArray allinone = new JsonArray();

		// Fixed layout that readers use by index: 0 adapters, 1 virtual drives, 2 physical drives.
		allinone.add(adapter);
		allinone.add(vd);
		allinone.add(pd);

		logger.debug("Create LSI JSONArray spend :" + (new Date().getTime() - d.getTime()) + "ms");
		logger.debug("Print adapter JSONArray:" + adapter.toString());
		logger.debug("Print vd JSONArray:" + vd.toString());
		logger.debug("Print pd JSONArray:" + pd.toString());
		// The cache is saved before the SMART loop, so it is written on Windows too and even if a
		// drive entry below throws.
		flHandler.write(allinone, true);

		// write a SMART report for each physical drive (not on Windows)
		if(PlatformUtil.isWindows())
			return;
		SMARTHardDrive smart = new SMARTHardDrive();
		List<String> lines = new ArrayList<String>();
		int i=0;
		// Entries that aren't objects are skipped without advancing i, so blank lines fall only
		// between written drive blocks. Each entry needs "Slot Number" and "Device Id".
		for(JsonElement hdd : pd){
			if(!hdd.isJsonObject())
				continue;
			JsonObject oHdd = hdd.getAsJsonObject();
			String soltNo = oHdd.get("Slot Number").getAsString();
			String deviceId = oHdd.get("Device Id").getAsString();
			if(i>0)
				lines.add("");
			lines.add( "########## Device ID :" + deviceId  + " on Slot " + soltNo + " ##########" );
			// Each drive is addressed by its megaraid device id, always through /dev/sg0.
			String cmd = "-d megaraid," + deviceId + " /dev/sg0" ;
			lines.add( smart.runCommand("-i " + cmd ) );
			lines.add( smart.runCommand("-H " + cmd ) );
			i++;
		}
		File f=new File(REPORT_PROPERTIES_FILEPATH);
		try {
			// writeLines replaces the previous report; a failure is only logged.
			FileUtils.writeLines(f, lines);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}

	}

	/**
	 * Load the Lsi RAID information from the cache file. If the cache does not
	 * hold all three categories (adapter, vd, pd), it is regenerated and reloaded
	 * up to two times, waiting 5 seconds each time.
	 *
	 * @return The Lsi RAID information.
	 */
	public JsonArray loadCache() {
		JsonArray allinone = loadCacheFromFile();

		// At most two regenerations, each followed by a 5 s wait, so one call can block about 10 s
		// plus two refresh runs. The result may still hold fewer than three entries.
		for (int j = 0; j < 2; j++) {
			if (allinone.size() == 3) {
				return allinone;
			}
			writeToCacheFile();
			sleep(5000);
			allinone = loadCacheFromFile();
		}
		return allinone;

	}

	/**
	 * Load cache information from cache file.
	 *
	 * @return the Lsi RAID information
	 */
	private JsonArray loadCacheFromFile() {
		LSIRAIDCacheHandler scHandler = new LSIRAIDCacheHandler();
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);
		Object obj = flHandler.read();
		// A null or non-array read becomes an empty array, which loadCache treats as incomplete.
		if (!(obj instanceof JsonArray)) {
			return new JsonArray();
		} else
			return (JsonArray) obj;
	}

	/**
	 * Thread sleep for the specified amount of time.
	 *
	 * @param time the time
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e1) {
		}
	}

	/**
	 * Gets the cache path.
	 *
	 * @return the cache path
	 */
	public static String getCacheFilePath() {
		return CACHE_PROPERTIES_FILEPATH;
	}

}
