/*
 * Drives the smartctl command-line tool and parses its text output to list physical disks, read
 * identity fields, SMART health and attribute tables. Every query starts a new process through
 * PluginInvocater, so one logical check often runs smartctl several times per disk;
 * getSMARTStatus, for example, runs "-i" and then "-H". writeStorageAllinOneToCache gathers disk
 * rows, probes smartctl, builds per-disk status text and JSON, and stores them as properties in a
 * cache file through FileLockHandler. readStorageAllinOneFromCache later reads that cache together
 * with storage items to build a plugin result grouped by controller. The executable path in cmd
 * and the column-to-property table in keyMapping are the only per-instance state.
 */
package com.velvera.ssm.dao.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.storage.bean.DeviceBean;
import com.velvera.ssm.dao.storage.bean.SMARTBean;
import com.velvera.ssm.dao.storage.enu.RaidControllerEnum;
import com.velvera.ssm.dao.storage.enu.SMARTStatusEnum;
import com.velvera.ssm.dao.storage.util.StorageUtil;
import com.velvera.ssm.dao.storage.util.StringSerachUtil;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginExecutionException;
import com.velvera.ssm.plugin.PluginInvocater;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads physical disk information and SMART health through the smartctl command.
 */
public class SMARTHardDrive
{
	/**
	 * Executable to run; runCommand wraps it in double quotes, so a path containing spaces still
	 * forms one token.
	 */
	private String cmd;
	
	private final static String deviceBeginBound = "=== START OF INFORMATION SECTION ===";
	private final static String sensorBeginBound = "ID#";
	private static final String ATA_statusBeginBound = "SMART overall-health self-assessment test result:"; 
	private static final String SCSI_statusBeginBound = "SMART Health Status:"; 
	private static final String ATA_IS_SUPPORT_SMART = ".*SMART\\ssupport\\sis:\\s+Enabled.*";
	private static final String SCSI_IS_SUPPORT_SMART = ".*Device\\ssupports\\sSMART\\sand\\sis\\sEnabled.*";
	private static final String UNABLE_TO_DETECT_DEVICE_TYPE = ".*Unable\\sto\\sdetect\\sdevice\\stype.*";
	private static final String CACHE_PROPERTIES_FILEPATH = Consts.SD5_PATH + "/cache/smartcache.properties";
	private static final String REPORT_PROPERTIES_FILEPATH = Consts.SD5_PATH + "/config/SMART_NONE_RAID.log";
	private static final String MDOT2_IS_SUPPORT_SMART = ".*Namespace*";
	private static Logger logger = LoggerFactory.getLogger(SMARTHardDrive.class);
	private String SMART_VENDER = "Model Family";
	private String SMART_STATUS = "SMART STATUS";
	
	
	/**
	 * Maps each header column of the "-A" attribute table to a SMARTBean property name or JSON
	 * key; lookups use the trimmed header token, and both constructors fill the same ten entries.
	 */
	private LinkedHashMap<String, String> keyMapping = new LinkedHashMap<String, String>();
	
	public SMARTHardDrive()
	{
		keyMapping.put("ID#", "id");		
		keyMapping.put("ATTRIBUTE_NAME", "attributeName");
		keyMapping.put("FLAG", "flag");
		keyMapping.put("VALUE", "value");
		keyMapping.put("WORST", "worst");		
		keyMapping.put("THRESH", "thresh");			
		keyMapping.put("TYPE","type");		
		keyMapping.put("UPDATED", "update");
		keyMapping.put("WHEN_FAILED", "whenFailed");
		keyMapping.put("RAW_VALUE", "rawValue");
		
		// On non-Windows systems the bare name relies on the search path. On Windows the first
		// smartctl.exe found under ./libs/native wins, otherwise the fixed path is tried, and
		// either is used only if the file exists.
		cmd = "smartctl";
		String os = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
		if(os.startsWith("windows"))
		{
			File f = new File("./libs/native");
			List<File> fileList = FileUtil.listFilesRecusivelyByName(f, "smartctl.exe");
			File smart = new File("./libs/native/smartctl.exe");
			if(fileList.size() > 0)				
			{
				smart = fileList.get(0);
			}			
			
			logger.debug("smartctlfilepath={}", smart);
			if(smart.exists())
			{				
				cmd = smart.getAbsolutePath();
			}			
		}

		logger.debug(cmd);
	}
	
	public SMARTHardDrive(String path)
	{
		keyMapping.put("ID#", "id");		
		keyMapping.put("ATTRIBUTE_NAME", "attributeName");
		keyMapping.put("FLAG", "flag");
		keyMapping.put("VALUE", "value");
		keyMapping.put("WORST", "worst");		
		keyMapping.put("THRESH", "thresh");			
		keyMapping.put("TYPE","type");		
		keyMapping.put("UPDATED", "update");
		keyMapping.put("WHEN_FAILED", "whenFailed");
		keyMapping.put("RAW_VALUE", "rawValue");
		
		// The given path is used verbatim with no existence check.
		cmd = path;
	}	
	
	public boolean isSmartCtlReady()
	{
		String output = runCommand("");
		if(null != output)
		{
			if(output.toLowerCase(Locale.ENGLISH).indexOf("copyright") > -1)
			{
				return true;
			}
		}
		return false;
	}
	
	public static void main(String[] args)
	{		
		// Points the home directory at test data before listing disks, so the cache and config
		// paths resolve there.
		SD5HomeUtil.setTestingSD5HomePath("./testdata/" +Consts.SD5_NAME);
		SMARTHardDrive smarthd = new SMARTHardDrive();
		List<DeviceBean> disks = smarthd.getAllPhysicalDisks();
		for(DeviceBean deviceBean : disks)
		{
			System.out.print(deviceBean.getSmartIndex()+":");
			System.out.print(deviceBean.getSerialNo()+":");
			System.out.println(deviceBean.getSlot());
		}
	}
	
	/**
	 * Run smartctl shell command for args, and return as a one big string
	 * 
	 */
	public String runCommand(String args)
	{		
		IPluginState ips = null;
		try
		{			
			// Arguments are appended after a space to the quoted executable; 60 is passed as the
			// execution limit. A PluginExecutionException yields null, which every caller must
			// tolerate.
			ips = PluginInvocater.execute("\"" + cmd + "\" " + args, 60);
		}
		catch (PluginExecutionException e)
		{
			return null;
		}
		
		return ips.getSummary();
	}
	
	/**
	 * Run mdadm shell command, and return as a one big string
	 * 
	 */
	private String runmdadmCommand()
	{
		IPluginState ips;
		try
		{
			// Platform details from mdadm, used only by getSlotLocation on non-Windows systems to
			// match a serial number to a slot.
			ips = PluginInvocater.execute("mdadm --detail-platform", 60);
		}
		catch (PluginExecutionException e)
		{
			return null;
		}
		
		return ips.getSummary();
	}
	
	/**
	 * Print index and SMART information
	 * 
	 */
	private void printSMARTInfo()
	{
		// Debug-only helper that rescans disks and then runs two more smartctl commands per disk.
		List<DeviceBean> disks = getAllPhysicalDisks();
		for(DeviceBean deviceBean : disks)
		{			
			String sIndex = deviceBean.getSmartIndex();			
			logger.debug("SMART index = {}", sIndex);
			logger.debug("SMART Information = {}", runCommand("-i " + sIndex));
			logger.debug("SMART Health = {}", runCommand("-H " + sIndex));
		}
	}
	
	/**
	 * Get physical disk list on the system
	 * 
	 */
	public List<DeviceBean> getAllPhysicalDisks()
	{				
		List<DeviceBean> disks = new ArrayList<DeviceBean>();	
		// Each scan line is split on '#' into the device spec and a trailing comment. "/dev/sda -d
		// scsi # /dev/sda, SCSI device" gives the index "/dev/sda -d scsi " with its trailing
		// space kept. Lines without exactly two parts, such as blank ones, are skipped.
		String output = runCommand("--scan");
		if(output == null)
		{
			return disks;
		}
		
		try(InputStream is = new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)))
		{
			List<String> rows = IOUtils.readLines(is);
			for(String row:rows)
			{
				String[] infos = StringUtils.split(row, "#");
				if(infos.length != 2)
				{
					continue;
				}
				DeviceBean disk = new DeviceBean();				
				String sIndex = infos[0];
				disk.setSmartIndex(sIndex);
				// The slot lookup runs further commands per disk, so scanning costs several
				// processes for each line.
				disk.setSlot(getSlotLocation(sIndex));
				disks.add(disk);
			}
		} 
		catch (IOException e)
		{
			logger.info(e.getMessage());
			throw new InternalErrorException(e);
		}		
		
		return disks;
	}
	
	/**
	 * Get slot number
	 * 
	 */	
	private int getSlotLocation(String aIndex)
	{
		// -1 is returned when no slot can be found.
		int slotId = -1;

		if(PlatformUtil.isWindows())
		{
			int s = aIndex.indexOf("csmi");
			if(s == -1)
			{
				return slotId;				
			}			
			// The Windows index is expected to hold "csmi" followed by a "-d" option. For
			// "/dev/csmi0,3 -d ata" the text between them is "0,3", and its second comma-separated
			// field gives slot 3.
			int e = aIndex.lastIndexOf("-d");
			String[] infos = StringUtils.split(aIndex.substring(s + 4,  e).trim(), ",");
			
			slotId = Integer.valueOf(infos[1]);
		}
		else
		{
			String output = runmdadmCommand();
			String sn = getSerialNo(aIndex);
			// The serial number is read with a separate "-i" run, then located in the mdadm
			// output.
			slotId = StringSerachUtil.findSlotNumberBySN(output, sn);
		}
	
		return slotId;
	}
	
	/**
	 * Find out if the device of argument of pd exists and supports SMART
	 * 
	 */	
	public boolean isDeviceExist(String pd)
	{
		String output = runCommand("-i " + pd);
		logger.info("smart index = {}", pd);
		logger.info("smart information = {}", output);
		// Support is decided from the "-i" output by four independent checks, and any one of them
		// is enough. For NVMe the index must name nvme and smartctl must not report an
		// undetectable device type. StringSerachUtil returns -1 when a pattern is not found.
		boolean ide = StringSerachUtil.findBeginIndex(output, ATA_IS_SUPPORT_SMART) > -1;
		boolean scsi = StringSerachUtil.findBeginIndex(output, SCSI_IS_SUPPORT_SMART) > -1;
		boolean nvme = pd.contains("nvme") && StringSerachUtil.findBeginIndex(output, UNABLE_TO_DETECT_DEVICE_TYPE) == -1;
		boolean mdot2 = StringSerachUtil.findBeginIndex(output, MDOT2_IS_SUPPORT_SMART) > -1;
		
		logger.info("ide, scsi, nvme, mdot2 = {}, {}, {}, {}", ide, scsi, nvme, mdot2);
		return ide || scsi || nvme || mdot2;
	}	

	
	/**
	 * Get Serial Number
	 * 
	 */	
	public String getSerialNo(String pd)
	{
		String serialNo = "";
		String output = runCommand("-i " + pd);
		
		// Returns an empty string, not null, when no "Serial" text exists or the first line from
		// there does not split into exactly two parts. "Serial Number:    WD-123" yields "WD-123".
		int index = StringSerachUtil.findBeginIndex(output, "Serial");
		if(index == -1)
		{
			return serialNo; 
		}
		String info = output.substring(index).trim();
		InputStream is = null;
		List<String> rows = null;
		try {
			is = IOUtils.toInputStream(info);
			rows = IOUtils.readLines(is);
			
			// Only the first line, the one starting at "Serial", is examined.
			for (int i = 0; i < 1; i++) {
				String string = rows.get(i);
				String[] args = string.split(":");
				if (args.length == 2) {
					serialNo = args[1].trim();
				}
			}
		} catch (IOException e) {
			throw new InternalErrorException(e);
		} finally {
			Cleaner.close(is);
		}
		return serialNo;
	}
	
	/**
	 * Get SMART information from the device
	 */
	public JsonObject getSMARTInfo(String pd)
	{	
		String input = runCommand("-i " + pd);
		// Only lines after the information section header are parsed. Each becomes a key/value
		// pair when it splits on ':' into exactly two parts, so a line holding a time such as
		// 12:00:00 is dropped.
		int s = StringSerachUtil.findEndIndex(input, deviceBeginBound);
		if(s == -1)
		{
			return new JsonObject();
		}		
		String info = input.substring(s, input.length()).trim();
		InputStream is = null;
		List<String> rows = null;
		try {
			is = IOUtils.toInputStream(info);
			rows = IOUtils.readLines(is);			
		} catch (IOException e) {
			throw new InternalErrorException(e);
		} finally {
			Cleaner.close(is);			
		}		
		
		JsonObject infos = new JsonObject();
		if(rows != null)
		{
			for(String string : rows)
			{
				String[] args = string.split(":");
				if(args.length == 2)
				{
					infos.addProperty(args[0].trim(), args[1].trim());
				}
			}
		}
		
		return infos;
	}

	/**
	 * Get all device information from SAS card
	 * 1. Get all device information from SAS 
	 * 2. Get SMART Index from all devices */
	public List<DeviceBean> getAllDeviceInfo()
	{
		// Each SAS device is matched by serial number against /dev/sg0 to /dev/sg7. This can take
		// up to eight smartctl runs per device, and a device with no match keeps whatever smart
		// index it already had.
		final int sgrange = 8;
		IRaidModel sas = RaidFactory.createIRaidModel(RaidControllerEnum.SAS);
		if(sas == null)
		{
			return Collections.emptyList();
		}
		
		List<DeviceBean> devices = sas.getAllDeviceInfo();
		
		for(DeviceBean deviceBean : devices)
		{
			for (int i = 0; i < sgrange; i++)
			{
				String index = "/dev/sg" + i;
				String sn = getSerialNo(index);
				if((null != sn) && sn.equals(deviceBean.getSerialNo()))
				{
					deviceBean.setSmartIndex(index);
					break;
				}
			}
		}
		
		return devices;
	}
	
	/**
	 * Generate the description of the result
	 * 
	 */	
	private void genSmartCheckResult(List<Map<String, String>> rows, 
		StringBuffer hdNameSB, Properties properties, 
		JsonObject controllers, boolean isSmartEnable)
	{
		// Each row must carry Controller, Name, SmartIndex and Serial Number keys. The counter c
		// only picks the separator: "; " before the first disk and ", " before the others.
		int c = 0;
		for (Map<String, String> map : rows) 
		{
			String controller = map.get("Controller");
			// The first disk seen on a controller seeds its text with "" and its "_diskcount" with
			// "0". Because of that seed, every controller text starts with ", ".
			if (!controllers.has(controller)) {
				controllers.addProperty(controller, "");
				controllers.addProperty(controller + "_diskcount", "0");
				
			}

			String name = map.get("Name").trim();
			String sIndex = map.get("SmartIndex").trim();
			String sn = map.get("Serial Number").trim();
			SMARTStatusEnum status = SMARTStatusEnum.UNAVAILABLE;
			if(isSmartEnable)
			{
				status = getSMARTStatus(sIndex);
			}		
				
			if (c == 0)
			{
				hdNameSB.append("; ");
			}
			else
			{
				hdNameSB.append(", ");
				
			}
			
			// The counter is kept as a string in the JSON, so it is parsed, incremented and
			// written back. Two disks on one controller leave "_diskcount" at "2".
			int controllerDiskCount = Integer.parseInt(controllers.get(controller + "_diskcount").getAsString()) + 1;
			if(SMARTStatusEnum.UNAVAILABLE != status)
			{				
				controllers.addProperty(controller, controllers.get(controller).getAsString() + ", " + name + " (" + sn + ") is " + status.getName());
				hdNameSB.append(name + " (" + sn + ") is " + status.getName());							
			}
			else
			{				
				controllers.addProperty(controller, controllers.get(controller).getAsString() + ", " + name + " (" + sn + ") does not support SMART check.");
				hdNameSB.append(name + " (" + sn + ") does not support SMART check.");
			}
			controllers.addProperty(controller + "_diskcount", controllerDiskCount +"");							
			// Keyed by serial number, so a repeated serial keeps only the status of the last row.
			properties.put(sn, status.getName());
			c++;
		}
		
	}
	
	/**
	 * Mutates each passed row map by adding SN, the Model Family when smartctl reports it, and
	 * SMART STATUS, then copies all entries into one JSON object per disk. The "-i" query runs
	 * even when smartctl is unavailable.
	 */
	private JsonArray genDiskJsonInfo(List<Map<String, String>> rows, boolean isSmartEnable)
	{		
		JsonArray arrys = new JsonArray();
		
		for(Map<String, String> map : rows)
		{
			JsonObject obj = new JsonObject();
			String sIndex = map.get("SmartIndex").trim();
			if(isSmartEnable)
			{			
				String sn = getSerialNo(sIndex);
				// getSerialNo returns "" rather than null when nothing is found, so the serial
				// from the row is only used on a null result.
				if(null == sn)
				{
					map.put("SN", map.get("Serial Number"));
				}
				else
				{
					map.put("SN", sn);
				}
			}			
			JsonObject oSmart = getSMARTInfo(sIndex);
			if(oSmart.has(SMART_VENDER))
			{
				map.put(SMART_VENDER, oSmart.get(SMART_VENDER).getAsString());
			}			
			SMARTStatusEnum senu = SMARTStatusEnum.UNAVAILABLE;
			if(isSmartEnable)
			{
				senu = getSMARTStatus(sIndex);
			}
			
			// Stores the numeric value of the status, not its name as genSmartCheckResult does.
			map.put(SMART_STATUS, senu.getValue() + "");
			map.forEach(obj::addProperty);
			arrys.add(obj);
		}
		
		return arrys;
		
	}
	
	public void writeStorageAllinOneToCache(List<Map<String, String>> rows)
	{	
		// Null rows leave the existing cache file untouched.
		if( rows == null)
		{
			return;
		}
		
		Properties properties = new Properties();
		SmartCacheHandler scHandler = new SmartCacheHandler();
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);
		
		properties.put("totalHDQty", String.valueOf(rows.size()));
		
		// Probed once so that the summary text and the disk JSON agree on whether SMART queries
		// are made.
		boolean isSmartEnable = isSmartCtlReady();
		String isSmartEnableStr = isSmartEnable ? "1" : "0";
		properties.put("enableSMART", isSmartEnableStr);		
		
		JsonObject controllers = new JsonObject();
		StringBuffer hdNameSB = new StringBuffer("");
		
		genSmartCheckResult(rows, hdNameSB, properties, controllers, isSmartEnable);
		
		properties.put("Result", hdNameSB.toString());
		
		JsonArray arrys = genDiskJsonInfo(rows, isSmartEnable);
		properties.put("diskInfo", arrys.toString());
		properties.put("Controller", controllers.toString());
				
		// Written as one properties set: totalHDQty, enableSMART ("1" or "0"), one status per
		// serial number, Result, diskInfo and Controller.
		flHandler.write(properties);		
	}
	
	public void writeStorageAllinOneToCache()
	{
		logger.debug("Enter writeStorageAllinOneToCache");
		try
		{
			// If the disk list fails, the error is only logged and nothing is cached, but the
			// debug dump below still runs.
			List<Map<String, String>> rows = StorageUtil.getAllPhysicalDisk();
			writeStorageAllinOneToCache(rows);
		}
		catch (SysInfoException e)
		{
			logger.error(e.getMessage());
		}
		printSMARTInfo();
		logger.debug("Leave writeStorageAllinOneToCache");
	}
	
	public int getPDQuantity() {
		SmartCacheHandler scHandler = new SmartCacheHandler();
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);
		
		// requireNonNull throws when the cache cannot be read. A missing or non-numeric totalHDQty
		// is logged and reported as 0.
		@SuppressWarnings("rawtypes")
		Properties properties = (Properties)(flHandler.read());
		Objects.requireNonNull(properties);
		
		int diskNumber = 0;
		try { diskNumber = Integer.valueOf((String)properties.get("totalHDQty"));
		
		} catch (Exception e) {	
			logger.error("", e);
		}
		return diskNumber;		
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PluginStateImpl readStorageAllinOneFromCache(IStorageInfo storageInfo, int hdCount, boolean isCheckSmart) 
	{
		// The disk count includes unmonitored items, while the per-controller groups below keep
		// only monitored ones. Every item is expected to be a StorageItemBean.
		List<ItemBean> itemBeanList = storageInfo.getStoragesById(0);
		int diskNumber = itemBeanList.size();

		
		SmartCacheHandler scHandler = new SmartCacheHandler();
		FileLockHandler flHandler = new FileLockHandler(scHandler, CACHE_PROPERTIES_FILEPATH);
		Properties properties = (Properties)(flHandler.read());
		Objects.requireNonNull(properties);
		boolean enableSMART = false;
		Object smartAttr = properties.get("enableSMART");
		if (smartAttr != null) {
			// Any value other than "0" enables SMART; a non-numeric value throws
			// NumberFormatException.
			enableSMART = (Integer.valueOf((String) smartAttr).intValue() != 0 ? true : false);
		}

		// A TreeMap makes controllers print in sorted name order.
		Map<String, List<ItemBean>> controllerMap = new TreeMap<String, List<ItemBean>>();
		itemBeanList.stream().filter(ItemBean::isMonitored).forEach(ib -> {
			StorageItemBean sib = (StorageItemBean)ib;
			String controller = sib.getController();
			List<ItemBean> ibList = controllerMap.get(controller);
			if(ibList == null) 
			{
				ibList = new ArrayList<ItemBean>();
			}
			ibList.add(ib);
			controllerMap.put(controller, ibList);
		});

		PluginStateImpl finalState = new PluginStateImpl();		
		finalState.setExitCode(ExitCodeEnum.OK);
		StringBuilder buffer = new StringBuilder();
		if ((hdCount != -1) && (hdCount != diskNumber)) // hdCount -1 means disable physical disk numbers check
		{
			finalState.setExitCode(ExitCodeEnum.CRITICAL);
			buffer.append(StringUtil.apendStrings("Physical disk number is incorrect, expect: ", hdCount,
			"; actual: ", diskNumber, "\n"));
		}
		
		// Each controller block holds its name, a "-- N physical disk(s)" line and, when
		// isCheckSmart is set, either an unavailability notice or the grouped check result.
		for (Map.Entry<String, List<ItemBean>> entry : controllerMap.entrySet()) 
		{
			List<ItemBean> subItemBeanList = entry.getValue();

			buffer.append(entry.getKey()).append("\n");
			buffer.append(StringUtil.apendStrings(getDisaplySymbol(),
			subItemBeanList.size(), " physical disk(s)\n"));


			if (isCheckSmart && !enableSMART) 
			{
				finalState.setExitCode(ExitCodeEnum.WARNING);
				buffer.append(getDisaplySymbol()).append("The smartctl command is unavailable.\n");
			} 
			else if (isCheckSmart && enableSMART)
			{
				IPluginState state = getCheckResult(subItemBeanList);
				// Exit codes are compared by numeric value, so a controller's result replaces the
				// current code only when it is more severe.
				if (state.getExitCode().getValue() > finalState.getExitCode().getValue()) 
				{
					finalState.setExitCode(state.getExitCode());
				}				
				buffer.append(state.getSummary()).append("\n");
			}

			buffer.append("\n");
		}
		
		finalState.setSummary(buffer.toString());
		return finalState;
	}
	
	/**
	 * Items with a non-zero state are grouped by raw description in a TreeMap, one output line per
	 * description, such as "-- SMART failure: d1(sn1), d2(sn2)". The exit code becomes the highest
	 * item state, converted with ExitCodeEnum.valueOf. With no such items the result is OK with a
	 * normal-status line.
	 */
	private IPluginState getCheckResult(List<ItemBean> aItemBeanList) {
		IPluginState state = new PluginStateImpl();
		state.setExitCode(ExitCodeEnum.OK);
		
		Map<String, StringBuilder> errorMap = new TreeMap<String, StringBuilder>();
		aItemBeanList.stream()
			.filter(item -> item.getState() != 0)
			.forEach( item -> {
				StringBuilder sb = null;
				String itemName = StringUtil.apendStrings(item.getName(), "(", ((StorageItemBean)item).getSN(), ")");
				if(!errorMap.containsKey(	item.getDesc())) 
				{
					sb = new StringBuilder();
					
					// Readable desc
					String desc = item.getDesc();
					// Only the MISSING, CRITICAL and WARN descriptions get readable text; any
					// other description is shown as it is.
					SMARTStatusEnum status = SMARTStatusEnum.parseString(desc);
					if(status == SMARTStatusEnum.MISSING) 
					{ 
						desc = "Missing Disk";
					} 
					else if(status == SMARTStatusEnum.CRITICAL) 
					{
						desc = "SMART failure";
					} 
					else if(status == SMARTStatusEnum.WARN) 
					{
						desc = "SMART warning";
					}
					
					sb.append(getDisaplySymbol())
					.append(desc)
					.append(": ").append(itemName);
				} 
				else 
				{
					sb = errorMap.get(	item.getDesc());
					sb.append(", ").append(itemName);
				}
				
				if(item.getState() > state.getExitCode().getValue()) 
				{
					state.setExitCode(ExitCodeEnum.valueOf(item.getState()));
				}
				// A new builder is stored here; for an existing group the same builder is put
				// back.
				errorMap.put(item.getDesc(), sb);
			});
			
		
		if(errorMap.isEmpty()) 
		{
			state.setSummary(StringUtil.apendStrings(getDisaplySymbol(), "The status is normal."));
			return state;
		}
		
		String ret = errorMap.values().stream()
				.map(StringBuilder::toString)
				.collect(Collectors.joining("\n"));
		state.setSummary(ret);

		return state;
	}
	
	private String getDisaplySymbol() {
		return "-- ";
	}

	public SMARTStatusEnum getSMARTStatus(String pd)
	{
		// A device that fails the support check is UNAVAILABLE and "-H" is never run.
		boolean isSMARTDevice = isDeviceExist(pd);
		if(!isSMARTDevice)
			return SMARTStatusEnum.UNAVAILABLE;
		String input = runCommand("-H " + pd);
		logger.info("smart helath = {}", input);
		String status = getHealthResult(input);
		
		// "PASSED" alone gives OK. PASSED or OK with FAILING_NOW anywhere in the remaining text
		// gives WARN, and text starting with FAILED gives CRITICAL. When no health line is found,
		// getHealthResult returns "FAILED", so the result is CRITICAL.
		if ((status.startsWith("PASSED") || status.startsWith("OK")) && status.contains("FAILING_NOW")) 
		{
			return SMARTStatusEnum.WARN;
		} 
		else if (status.startsWith("FAILED")) 
		{
			return SMARTStatusEnum.CRITICAL;
		} 
		else 
		{
			return SMARTStatusEnum.OK;
		}
		
	}
	
	
	/**
	 * To get health status at device level */
	public String getHealthResult(String aInput)
	{
		// The ATA header is tried before the SCSI one. The result is everything after the header
		// to the end of the output, trimmed, so it can include later lines.
		int s = StringSerachUtil.findEndIndex(aInput, ATA_statusBeginBound);	
		if(s > -1)
		{
			return aInput.substring(s, aInput.length()).trim();
		}
		
		s = StringSerachUtil.findEndIndex(aInput, SCSI_statusBeginBound);
		if(s > -1)
		{
			return aInput.substring(s, aInput.length()).trim();
		}
		
		return "FAILED";
	}

	/**
	 * Get the SMART attributes of the device that have a WHEN_FAILED value 
	 */
	public List<SMARTBean> getFailAttributes(String pd)
	{
		List<SMARTBean> list = new ArrayList<SMARTBean>();		
		List<SMARTBean> rows = getSMARTAttributesAsObject(pd);
		for(SMARTBean bean : rows)
		{
			// "-" in WHEN_FAILED means the attribute has not failed; any other value keeps the
			// row.
			if(!bean.getWhenFailed().trim().equals("-"))
			{
				list.add(bean);
			}
		}
		
		return list;
	}	
	
	/**
	 * Get all SMART attributes information from the device 
	 */
	public List<SMARTBean> getSMARTAttributesAsObject(String pd)
	{
		List<SMARTBean> list = new ArrayList<SMARTBean>();		
		String input = runCommand("-A " + pd);

		List<String> rows = null;
		// The table is parsed as fixed-width columns. The header line starting at "ID#" gives each
		// column's start offset, and every later non-blank line is cut at those offsets.
		int s = StringSerachUtil.findBeginIndex(input, "ID#");
		if(s == -1)
		{
			return list;
		}

		InputStream is = null;

		try {
			is = IOUtils.toInputStream(input.substring(s, input.length()));
			rows = IOUtils.readLines(is);

		} catch (IOException e) {
			throw new InternalErrorException(e);
		} finally {
			Cleaner.close(is);
		}

		// A table found at "ID#" always yields at least the header line.
		LinkedHashMap<String, Integer> metas = getMetaData(rows.get(0));
		for (int i = 1; i < rows.size(); i++) {
			SMARTBean smartBean = new SMARTBean();
			String str = rows.get(i);
			if (str.trim().isEmpty()) {
				continue;
			}
			Iterator<String> iterator = metas.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				Integer index = metas.get(key);

				String value;
				// Column width is the header token's length, including its trailing space. A row
				// too short for that width takes the rest of the line, or "" when the row ends
				// before the column starts.
				if (str.length() >= (index.intValue() + key.length())) {
					value = str.substring(index.intValue(), index.intValue() + key.length());
				} else {
					value = str.substring(Math.min(index.intValue(), str.length()), str.length());
				}
				
				try {
					// A header token missing from keyMapping gives a null property name here.
					BeanUtils.setProperty(smartBean, keyMapping.get(key.trim()), value.trim());
				} catch (IllegalAccessException e) {
					throw new InternalErrorException(e);
				} catch (InvocationTargetException e) {
					throw new InternalErrorException(e);
				}
			}
			list.add(smartBean);
		}
		
		return list;
	}
	
	/**
	 * Get all SMART attributes information from the device 
	 */
	public JsonArray getSMARTAttributes(String pd)
	{
		JsonArray list = new JsonArray();		
		String input = runCommand("-A " + pd);

		List<String> rows = null;
		int s = StringSerachUtil.findBeginIndex(input, "ID#");
		if(s == -1)
		{
			return list;
		}
		
		InputStream is = null;
		try {
			is = IOUtils.toInputStream(input.substring(s, input.length()));
			rows = IOUtils.readLines(is);

		} catch (IOException e) {
			throw new InternalErrorException(e);
		} finally {
			Cleaner.close(is);
		}

		// Same fixed-width parsing as getSMARTAttributesAsObject, but each row becomes a JSON
		// object keyed by keyMapping.
		LinkedHashMap<String, Integer> metas = getMetaData(rows.get(0));
		for (int i = 1; i < rows.size(); i++) 
		{
			JsonObject smartBean = new JsonObject();
			String str = rows.get(i);
			if (str.trim().isEmpty())
			{
				continue;
			}
			Iterator<String> iterator = metas.keySet().iterator();
			while (iterator.hasNext()) 
			{
				String key = iterator.next().toString();
				Integer index = metas.get(key);

				String value;
				if (str.length() >= (index.intValue() + key.length())) {
					value = str.substring(index.intValue(), index.intValue() + key.length());
				} else {
					value = str.substring(Math.min(index.intValue(), str.length()), str.length());
				}
				smartBean.addProperty(keyMapping.get(key.trim()), value.trim());
			}
			list.add(smartBean);
		}
		
		return list;
	}
	
	/**
	 * A whitespace followed by a letter marks the start of a new column. Each key is the header
	 * text from the previous start up to and including that whitespace, mapped to its start
	 * offset. "ID# ATTRIBUTE_NAME FLAG" gives "ID# "→0, "ATTRIBUTE_NAME "→4 and "FLAG"→19.
	 */
	public LinkedHashMap<String, Integer> getMetaData(String aInput)
	{
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		
		String patternStr = "\\s[a-zA-Z]";
		Pattern pattern = Pattern.compile(patternStr);		
		Matcher matcher = pattern.matcher(aInput);
		boolean matchFound = matcher.find();
		int s = 0;
		while (matchFound)
		{
			map.put(aInput.substring(s, matcher.end() - 1), s);
			s = matcher.end() - 1;
			// The loop stops early when the match reaches the last character of the header.
			if((matcher.end() + 1) > aInput.length())
			{
				break;
			}
			matchFound = matcher.find(matcher.end());
			if(!matchFound)
			{
				// When no further column start is found, the remaining text becomes the last
				// column, running to the end of the line.
				map.put(aInput.substring(s, aInput.length()), s);
			}
		}

		return map;
	}
	
	/**
	 * Exposes the cache location so other components can read the same file.
	 */
	public static String getCachePropertiesPath() {
		return CACHE_PROPERTIES_FILEPATH;
	}
}
