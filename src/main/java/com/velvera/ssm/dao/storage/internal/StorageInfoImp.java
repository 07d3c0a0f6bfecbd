/*
 * Builds the storage health items by merging the SMART cache file with the stored XML storage
 * config. getStoargesFromCache reads smartcache.properties under a file lock and parses its
 * diskInfo JSON array. It makes one StorageItemBean per serial number and takes the status from
 * the property named by that serial when SMART is enabled. getStorages writes the cache items as
 * the config when none is usable; otherwise it copies reading, state and description onto the
 * configured items and marks absent disks as missing. save keeps the stored items and copies only
 * each given item's monitored flag onto them.
 */
package com.velvera.ssm.dao.storage.internal;

import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.storage.IStorageInfo;
import com.velvera.ssm.dao.storage.SmartCacheHandler;
import com.velvera.ssm.dao.storage.StorageItemBean;
import com.velvera.ssm.dao.storage.enu.SMARTStatusEnum;
import com.velvera.ssm.dao.util.AgentConfigEnum;
import com.velvera.ssm.dao.util.AgentConfigUtil;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageInfoImp implements IStorageInfo
{

	private static Logger logger = LoggerFactory.getLogger(StorageInfoImp.class);

	private static final String CACHE_PROPERTIES_FILEPATH = Consts.SD5_PATH + "/cache/smartcache.properties";

	/**
	 * Held only for the accessors; nothing in this class reads it.
	 */
	private IModelObj modelObj;

	public StorageInfoImp()
	{}

	public IModelObj getModelObj()
	{
		return modelObj;
	}

	public void setModelObj(IModelObj modelObj)
	{
		this.modelObj = modelObj;
	}

	@Override
	public List<ItemBean> getStoragesById(int hostObjectId)
	{
		logger.debug("start to get stroage information......");
		List<ItemBean> hds = new ArrayList<ItemBean>();
		hds.addAll(getStorages());
		return hds;
	}

	@SuppressWarnings("unchecked")
	private List<ItemBean> getStorages()
	{
		Map<String, ItemBean> hdCacheMap = getStoargesFromCache();
		boolean configExist = FileUtil.isExist(AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
		List<ItemBean> itemBeans = null;

		if (configExist)
		{
			try
			{
				itemBeans = (List<ItemBean>) BeanUtil.readObjectFromXML(List.class, AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
				// A config whose first element is not a StorageItemBean is treated as absent and
				// overwritten below. An empty list still counts as existing, so it is returned
				// empty and new disks are only logged.
				if (!itemBeans.isEmpty() && !(itemBeans.get(0) instanceof StorageItemBean))
				{
					configExist = false;
				}
			}
			catch (Exception e)
			{
				logger.warn("Read storage config failed: {} from {}", e.getMessage(), AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
				// An unreadable config is likewise replaced with the cache contents.
				configExist = false;
			}
		}

		// No old config, write current to config
		if (!configExist)
		{
			// Values come from the TreeMap, so the new config is ordered by serial number.
			List<ItemBean> hdList = new ArrayList<>(hdCacheMap.values());
			BeanUtil.writeToXML(hdList, AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
			return hdList;
		}

		// Config exists.
		// Update cache info to config (Only update values, not isMonitored).
		for(ItemBean configIB : itemBeans)
		{
			ItemBean cacheIB = hdCacheMap.get(configIB.getKey());
			if (cacheIB == null)
			{
				// A configured disk absent from the cache gets reading 2.0, state 2 and the
				// MISSING name; its monitored flag is kept.
				configIB.setReading(2.0);
				configIB.setState(2);
				configIB.setDesc(SMARTStatusEnum.MISSING.getName());
			}
			else
			{
				configIB.setReading(cacheIB.getReading());
				configIB.setState(cacheIB.getState());
				configIB.setDesc(cacheIB.getDesc());
				// Removing matched serials leaves only disks that are cached but not configured,
				// and the loop below reports those.
				hdCacheMap.remove(cacheIB.getKey());
			}
		}

		// Check if there is newly detected hard drive in cache
		// Warning those errors in log
		StringBuffer sb = new StringBuffer();
		for(Map.Entry<String, ItemBean> entry : hdCacheMap.entrySet())
		{
			sb.append(String.format("Found new hard drive: %s(%s)", entry.getValue().getName(), entry.getKey())).append(";");
		}
		if(sb.length() != 0)
		{
			// New disks are only logged; they stay out of the returned list and the config until a
			// redetect saves them.
			logger.warn("{} Please redetect the sensors.", sb.toString());
		}
			return itemBeans;
	}

	/**
	 * Get storage info from cache
	 */
	private Map<String, ItemBean> getStoargesFromCache()
	{
		// Keyed by serial number, so a later disk with the same serial replaces an earlier one.
		Map<String, ItemBean> hdMap = new TreeMap<String, ItemBean>();
		File file = new File(CACHE_PROPERTIES_FILEPATH);
		if (!file.exists())
		{
			return hdMap;
		}
		SmartCacheHandler scHandler = new SmartCacheHandler();
		// The read goes through FileLockHandler, which delegates to SmartCacheHandler.read under
		// the lock.
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);
		Properties properties = (Properties)flHandler.read();
		Objects.requireNonNull(properties);
		boolean enableSMART = false;
		Object smartAttr = properties.get(SmartCacheHandler.ENABLE_SMART);
		if (smartAttr != null)
		{
		  // "0" disables SMART and any other integer enables it; a non-numeric value throws
		  // NumberFormatException.
		  enableSMART = Integer.valueOf((String)smartAttr) == 0 ? false : true;
		}
		
		JsonArray rows = getDiskInfo(properties);

		logger.debug("SMART Enable={}", enableSMART);
		logger.debug("HDD size={}", rows.size());

		for (JsonElement object : rows)
		{
			JsonObject disk = object.getAsJsonObject();
			StorageItemBean vo = new StorageItemBean();
			String name = getJsonObjectValue(disk, "Name");
			String sn = getJsonObjectValue(disk, "Serial Number");
			// Disks without a serial are skipped, because the serial links the cache, the config
			// and the SMART property.
			if (Strings.isNullOrEmpty(sn))
			{
				continue;
			}

			
			SMARTStatusEnum status;
			if (enableSMART)
			{
				// The SMART result is stored under the disk's serial as a long status name. For
				// example, "SMART check OK" gives OK (0); an absent or unknown name gives
				// UNAVAILABLE (3).
				status = SMARTStatusEnum.parseString(properties.getProperty(sn));
				if (status == null)
				{
					status = SMARTStatusEnum.UNAVAILABLE;
				}
				logger.debug("SN vs Status: {},{}",sn,status);
			}
			else
			{
				status = SMARTStatusEnum.UNAVAILABLE;
			}

			logger.debug("Hard Drive={}", name);

			vo.setName(name);
			vo.setDesc(status.getName());
			// Reading and state both take the status value; for example, CRITICAL sets both to 2.
			vo.setReading(status.getValue());
			
			vo.setMonitored(true);
			vo.setState(status.getValue());
			vo.setSensorType(MonitorItemOperatorEnum.STORAGE.getValue());
			vo.setKey(sn);
			vo.setHighLimit(1);
			vo.setController(getJsonObjectValue(disk, "Controller"));
			vo.setModel(getJsonObjectValue(disk, "Model"));
			vo.setInterfaceType(getJsonObjectValue(disk, "Interface Type"));
			vo.setModelFamily(getJsonObjectValue(disk, "Model Family"));
			vo.setMediaType(getJsonObjectValue(disk, "Media Type"));
			vo.setSN(sn);
			vo.setSize(getJsonObjectValue(disk, "Size (Bytes)"));
			vo.setSlotId(getJsonObjectValue(disk, "Slot ID"));
			hdMap.put(sn, vo);
		}


		return hdMap;
	}

	private String getJsonObjectValue(JsonObject aObject, String aKey)
	{
		// An absent key or a JSON null gives null; any other value is returned trimmed.
		if (!aObject.has(aKey) || aObject.get(aKey).isJsonNull())
		{
			return null;
		}
		String obj = aObject.get(aKey).getAsString();
		if (obj == null)
		{
			return "";
		}
		return obj.trim();
	}

	private JsonArray getDiskInfo(Properties aDiskCache)
	{
		// Without diskInfo there are no disks, so the cache map stays empty.
		if (!aDiskCache.containsKey(SmartCacheHandler.DISK_INFO))
		{
			return new JsonArray();
		}

		//convert cache data to String.
		String str = aDiskCache.get(SmartCacheHandler.DISK_INFO).toString();
		JsonParser parser = new JsonParser();
		JsonElement elm = parser.parse(str);

		//Check if string formate is ok or not.
		if (elm.isJsonArray())
		{
			return elm.getAsJsonArray();
		}

		// Valid JSON that is not an array, such as an object, also gives no disks.
		return new JsonArray();
	}

	@SuppressWarnings("unchecked")
	public void save(List<ItemBean> aItemBeans)
	{
		boolean configExist = FileUtil.isExist(AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
		// The map stays empty when there is no config or the read fails; the given list is then
		// written unchanged.
		Map<String, ItemBean> oldItemBeanMap = Collections.emptyMap();
		if(configExist)
		{
			try
			{
				List<ItemBean> oldItemBeans = (List<ItemBean>) BeanUtil.readObjectFromXML(List.class, AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
				// toMap throws IllegalStateException on a duplicate key. The catch below handles
				// it and the map stays empty, so a config with duplicate serials is replaced by
				// the given list.
				oldItemBeanMap = oldItemBeans.stream().collect(Collectors.toMap(ItemBean::getKey, Function.identity()));

				for(Map.Entry<String, ItemBean> ib : oldItemBeanMap.entrySet())
				{
					logger.debug("{}, {}",ib.getKey(), ib.getValue());
				}
			}
			catch(Exception e)
			{
				logger.warn("Read storage config failed: {}", e.getMessage());
			}
		}

		if(oldItemBeanMap.isEmpty())
		{
			logger.debug("There's no old storage config. Save a new one.");
			//No existed disk. Write current to config
			BeanUtil.writeToXML(aItemBeans, AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
			return;
		}

		// Only the monitored flag is copied; stored readings, states and descriptions stay as they
		// were.
		for(ItemBean ib : aItemBeans)
		{
			//Existed drive. Replace monitor setting
			if(oldItemBeanMap.containsKey(ib.getKey()))
			{
				logger.debug("Replace disk {} isMonitored to {}", ib.getKey(), ib.isMonitored());
				oldItemBeanMap.get(ib.getKey()).setMonitored(ib.isMonitored());
			}
			else
			{
				// Given items missing from the stored config are dropped from the saved file.
				logger.warn("Can't find disk {}", ib.getKey());
			}
		}
		
		// The toMap result does not guarantee an order, so items may be written in a different
		// order than they were read.
		BeanUtil.writeToXML(oldItemBeanMap.values().stream().collect(Collectors.toList()), AgentConfigUtil.getConfigPath(AgentConfigEnum.STORAGE));
	}
	
	
}
