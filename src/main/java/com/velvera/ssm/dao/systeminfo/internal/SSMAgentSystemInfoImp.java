/*
 * Turns raw system-information records into lists of typed beans, one bean per device row.
 * SysInfoMain returns each record as a flat array of alternating key/value strings, and each
 * record becomes one JsonObject in a JsonArray. getDeviceVO then copies each JSON row onto a new
 * bean. A key-to-property lookup map, fetched from ServiceLocator under the device name plus
 * "Lookup", decides which property each key fills. The per-device getters each delegate to
 * getDeviceVO with a fixed DeviceEnum and do not read their hostObjectId argument. The static
 * block registers the Guice module once, when the class is initialised, before any instance reads
 * records.
 */
package com.velvera.ssm.dao.systeminfo.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Module;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.vo.AccountBean;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systemInfo.vo.BiosBean;
import com.velvera.ssm.dao.systemInfo.vo.CdromBean;
import com.velvera.ssm.dao.systemInfo.vo.ChassisBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSummaryBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSystemBean;
import com.velvera.ssm.dao.systemInfo.vo.DesktopMonitorBean;
import com.velvera.ssm.dao.systemInfo.vo.DiskDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.FRUBean;
import com.velvera.ssm.dao.systemInfo.vo.FloppyBean;
import com.velvera.ssm.dao.systemInfo.vo.IPMIBean;
import com.velvera.ssm.dao.systemInfo.vo.KeyboardBean;
import com.velvera.ssm.dao.systemInfo.vo.LogicalDiskBean;
import com.velvera.ssm.dao.systemInfo.vo.NetworkBean;
import com.velvera.ssm.dao.systemInfo.vo.OSBean;
import com.velvera.ssm.dao.systemInfo.vo.OemStringBean;
import com.velvera.ssm.dao.systemInfo.vo.ParallelPortBean;
import com.velvera.ssm.dao.systemInfo.vo.PhysicalMemoryBean;
import com.velvera.ssm.dao.systemInfo.vo.PointingDeviceBean;
import com.velvera.ssm.dao.systemInfo.vo.PortConnectorBean;
import com.velvera.ssm.dao.systemInfo.vo.PowerSupplyBean;
import com.velvera.ssm.dao.systemInfo.vo.PrinterBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessorBean;
import com.velvera.ssm.dao.systemInfo.vo.SerialPortBean;
import com.velvera.ssm.dao.systemInfo.vo.ServiceBean;
import com.velvera.ssm.dao.systemInfo.vo.ShareBean;
import com.velvera.ssm.dao.systemInfo.vo.StartupCommandBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemCfgOptionBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemSlotBean;
import com.velvera.ssm.dao.systemInfo.vo.TimeZoneBean;
import com.velvera.ssm.dao.systemInfo.vo.VideoControllerBean;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.cli.SysInfoMain;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSMAgentSystemInfoImp implements ISystemInfo {

	private static Logger logger = LoggerFactory.getLogger(SSMAgentSystemInfoImp.class);
	/**
	 * A value that DateUtils can parse with this pattern is stored as a Date; any other value is
	 * stored as a string through BeanUtils conversion.
	 */
	private String[] parsePatterns = { "yyyy-MM-dd HH:mm:ss.SS" };
	
	static {
		// Inject the SD5InjectModule with the Guice injector
		SysInfoNameEnum.inject(new Module[] { SD5InjectModule.get() });
	}

	/**
	 * Can be supplied through setSysInfoMain; if it is still null,
	 * getSystemInfoArrayByElementValue creates one on its first call and keeps it.
	 */
	private SysInfoMain sysInfoMain;
	
	public  void setSysInfoMain(SysInfoMain aMain) {
		this.sysInfoMain = aMain;
	}

	/**
	 * Each record row is read in pairs at indexes j and j+1, so {"Name","A","Size","10"} becomes
	 * {"Name":"A","Size":"10"}. A row must have even length, because a trailing key with no value
	 * would index past the end. A repeated key is overwritten by its later value. The result holds
	 * one JsonObject per record, in record order.
	 */
	public JsonArray getSystemInfoArrayByElementValue(int elementValue) {

		// Start time for the elapsed-milliseconds debug line below.
		Date d = new Date();
		if (sysInfoMain == null) {
			sysInfoMain = new SysInfoMain();
		}
		// valueOf maps the integer category to the enum entry that SysInfoMain reads; both filter
		// arguments are passed as null.
		String[][] data = sysInfoMain.getRecord(SysInfoNameEnum.valueOf(elementValue), null, null); 
		for (String[] strings : data) {
			logger.trace("sysInfoMain.getRecord()={}", (Object[])strings);
		}		
		JsonArray deviceListArray = new JsonArray();
		for (int i = 0; i < data.length; i++) {
			JsonObject deviceKeyValueMap = new JsonObject();
			for (int j = 0; j < data[i].length; j += 2) {
				deviceKeyValueMap.addProperty(data[i][j], data[i][j + 1]);
			}
			deviceListArray.add(deviceKeyValueMap);
		}
		
		// Elapsed time is computed as the difference between two Date millisecond values.
		logger.debug(SysInfoNameEnum.valueOf(elementValue).getName() + " System Info Spend Time={}", (new Date().getTime() - d.getTime()) + "ms");

		return deviceListArray;
	}

	/**
	 * A null or empty array gives an empty list. Every element must be a JSON object, since
	 * getAsJsonObject is called without a check. Keys absent from the lookup map are skipped, so
	 * their bean properties keep their defaults.
	 */
	public <V> List<V> getDeviceVO(Class<V> aVoClass, JsonArray list, DeviceEnum device) {
		List<V> rows = new ArrayList<>();
		logger.debug("Device Json array:{}", list);
		if (list != null && list.size() > 0) {			
			for (JsonElement jonObj : list) {
				JsonObject row = jonObj.getAsJsonObject();
				V bean = null;
				try {
					// newInstance needs an accessible no-argument constructor; any failure is
					// wrapped in UnhandledException and ends the whole call.
					bean = aVoClass.newInstance();
				} catch (InstantiationException | IllegalAccessException e) {
					throw new UnhandledException(e);
				} 
				// look up
				Map<String, String> keyMap = (Map<String, String>) ServiceLocator.getInstance().getService(device.getName() + "Lookup");

				// get values
				logger.debug("row={}", row.toString());
				for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
					String key = entry.getKey();// device key, mapped to the bean's property name through the lookup
					String name = keyMap.get(key);
					if (name != null) {
						Object obj = null;
						try {
							// Only primitive values are copied. JSON null, which addProperty
							// stores for a null value, is skipped, and so are nested objects.
							if (row.has(key) && row.get(key).isJsonPrimitive()) {
								String val = row.get(key).getAsString();
								// values that are not dates fall through to the ParseException handler
								obj = DateUtils.parseDate(val, parsePatterns);
								try {
									// PropertyUtils sets the Date without type conversion, so the
									// target property must accept a Date. These failures are only
									// logged, and the property is left unset.
									PropertyUtils.setProperty(bean, name, obj);
								} catch (IllegalAccessException e) {
									logger.debug(e.getMessage());
								} catch (InvocationTargetException e) {
									logger.debug(e.getMessage());
								} catch (NoSuchMethodException e) {
									logger.debug(e.getMessage());
								}
							}
						} catch (ParseException e) {
							// A string value is used only when it is non-empty. An empty value
							// leaves obj null, so nothing is set and the property keeps its
							// default.
							if (name != null && row.has(key) && row.get(key).isJsonPrimitive()) {
								String str = row.get(key).getAsString();
								if (StringUtils.isNotEmpty(str)) {
									obj = str;
								}
							}
							try {
								logger.trace("bean:{}, name:{}, obj:{}", bean, name, obj);
								if (obj != null) {
									// BeanUtils converts the string to the property's declared
									// type, for example "10" into an int property. A conversion or
									// access failure is logged and only that property is skipped.
									BeanUtils.setProperty(bean, name, obj);
								}
							} catch (IllegalAccessException e1) {
								logger.debug(e1.getMessage());
							} catch (InvocationTargetException e1) {
								logger.debug(e1.getMessage());
							} catch (IllegalArgumentException e1) {
								logger.debug(e1.getMessage());
							} catch (ConversionException e1) {
								logger.debug(e1.getMessage());
							}
						}
					}
				}
				// The bean is added even if no key matched the lookup, so the list length always
				// equals the number of JSON rows.
				rows.add(bean);
			}
		}
		return rows;
	}

	/**
	 * The enum supplies both the category number, which selects the records, and the name, which
	 * selects the lookup map.
	 */
	public <V> List<V> getDeviceVO(Class<V> aVoClass, DeviceEnum device) {

		JsonArray list = getSystemInfoArrayByElementValue(device.getValue());
		return getDeviceVO(aVoClass, list, device);

	}

	public void deleteAllOfSystemInfoData(int hostObjectId) {
	}

	public List<AccountBean> getAccountsById(int hostObjectId) {		
		return getDeviceVO(AccountBean.class, DeviceEnum.account);
	}

	public List<BaseboardBean> getBaseboardsById(int hostObjectId) {
		return getDeviceVO(BaseboardBean.class, DeviceEnum.baseboard);
	}

	public List<BiosBean> getBiosesById(int hostObjectId) {
		return getDeviceVO(BiosBean.class, DeviceEnum.bios);
	}

	public List<CdromBean> getCdromsById(int hostObjectId) {
		return getDeviceVO(CdromBean.class, DeviceEnum.cdrom);
	}

	public List<ChassisBean> getChassisById(int hostObjectId) {
		return getDeviceVO(ChassisBean.class, DeviceEnum.chassis);
	}

	public List<ComputerBean> getComputersById(int hostObjectId) {
		return getDeviceVO(ComputerBean.class, DeviceEnum.computer);
	}

	public List<DesktopMonitorBean> getDesktopMonitorsById(int hostObjectId) {
		return getDeviceVO(DesktopMonitorBean.class, DeviceEnum.monitor);
	}

	public List<DiskDriveBean> getDiskDrivesById(int hostObjectId) {	
		// Reads the disk category and keeps only the rows whose controller is not NVMe.
		// getNvmeDrivesById keeps the complement of the same query.
		List<DiskDriveBean> list = getDeviceVO(DiskDriveBean.class, DeviceEnum.disk);
		return list.stream().filter(disk -> !isNvme(disk)).collect(Collectors.toList());
	}

	public List<DiskDriveBean> getNvmeDrivesById(int hostObjectId) {
		List<DiskDriveBean> list = getDeviceVO(DiskDriveBean.class, DeviceEnum.disk);
		return list.stream().filter(this::isNvme).collect(Collectors.toList());
	}
	
	/**
	 * A disk with a null controller name counts as non-NVMe and so appears in the ordinary disk
	 * list.
	 */
	private boolean isNvme(DiskDriveBean disk) {
		String controller = disk.getControllerName();
		if (controller == null) {
			return false;
		}
		// Both sides are upper-cased with Locale.ENGLISH, which makes the comparison
		// case-insensitive and independent of the default locale's case rules.
		return controller.toUpperCase(Locale.ENGLISH).equals("NVMe".toUpperCase(Locale.ENGLISH));
	}

	public List<FloppyBean> getFloppyById(int hostObjectId) {
		return getDeviceVO(FloppyBean.class, DeviceEnum.floppy);
	}

	public List<KeyboardBean> getKeyboardsById(int hostObjectId) {
		return getDeviceVO(KeyboardBean.class, DeviceEnum.keyboard);
	}

	public List<LogicalDiskBean> getLogicalDisksById(int hostObjectId) {
		return getDeviceVO(LogicalDiskBean.class, DeviceEnum.logicaldisk);
	}

	public List<NetworkBean> getNetworksById(int hostObjectId) {
		return getDeviceVO(NetworkBean.class, DeviceEnum.network);
	}

	public List<OSBean> getOSesById(int hostObjectId) {
		return getDeviceVO(OSBean.class, DeviceEnum.os);
	}

	public List<ParallelPortBean> getParallelPortsById(int hostObjectId) {
		return getDeviceVO(ParallelPortBean.class, DeviceEnum.parallelport);
	}

	public List<PhysicalMemoryBean> getPhysicalMemoriesById(int hostObjectId) {
		return getDeviceVO(PhysicalMemoryBean.class, DeviceEnum.memory);
	}

	public List<PointingDeviceBean> getPointingDevicesById(int hostObjectId) {
		return getDeviceVO(PointingDeviceBean.class, DeviceEnum.pointingdevice);
	}

	public List<PortConnectorBean> getPortConnectorsById(int hostObjectId) {
		return getDeviceVO(PortConnectorBean.class, DeviceEnum.portconnector);
	}

	public List<PrinterBean> getPrintersById(int hostObjectId) {
		return getDeviceVO(PrinterBean.class, DeviceEnum.printer);
	}

	public List<ProcessBean> getProcessesById(int hostObjectId) {
		return getDeviceVO(ProcessBean.class, DeviceEnum.process);
	}

	public List<ProcessorBean> getProcessorsById(int hostObjectId) {
		return getDeviceVO(ProcessorBean.class, DeviceEnum.processor);
	}

	public List<SerialPortBean> getSerialPortsById(int hostObjectId) {
		return getDeviceVO(SerialPortBean.class, DeviceEnum.serialport);
	}

	public List<ServiceBean> getServicesById(int hostObjectId) {
		return getDeviceVO(ServiceBean.class, DeviceEnum.service);
	}

	public List<ShareBean> getSharesById(int hostObjectId) {
		return getDeviceVO(ShareBean.class, DeviceEnum.share);
	}

	public List<SystemSlotBean> getSystemSlotsById(int hostObjectId) {
		return getDeviceVO(SystemSlotBean.class, DeviceEnum.systemslot);
	}

	public List<TimeZoneBean> getTimeZonesById(int hostObjectId) {
		return getDeviceVO(TimeZoneBean.class, DeviceEnum.timezone);
	}

	public List<VideoControllerBean> getVideoControllersById(int hostObjectId) {
		return getDeviceVO(VideoControllerBean.class, DeviceEnum.videocontroller);
	}

	public List<ComputerSummaryBean> getComputerSummaryById(int hostObjectId) {
		return getDeviceVO(ComputerSummaryBean.class, DeviceEnum.summary);
	}

	public <V> void save(V bean) {
	}

	public List<IPMIBean> getIPMIById(int hostObjectId) {
		return getDeviceVO(IPMIBean.class, DeviceEnum.ipmi);
	}


	@Override
	public List<AdapterBean> getLsiAdapterById(int hostObjectId) {
		return getDeviceVO(AdapterBean.class, DeviceEnum.lsiAdapter);
	}

	@Override
	public List<VirtualDriveBean> getLsiVirtualDriveById(int hostObjectId) {
		return getDeviceVO(VirtualDriveBean.class,DeviceEnum.lsiVD);	
	}

	@Override
	public List<PhysicalDeviceBean> getLsiPhysicalDeviceById(int hostObjectId) {
		return getDeviceVO(PhysicalDeviceBean.class, DeviceEnum.lsiPD);
	}



	/**
	 * Reads the same computer category as getComputersById, but copies the rows onto
	 * ComputerSystemBean, with the lookup map registered for that device name.
	 */
	public List<ComputerSystemBean> getComputerSystemById(int hostObjectId) {
		return getDeviceVO(ComputerSystemBean.class,DeviceEnum.computer);	
	}

	public List<StartupCommandBean> getStartupCommandById(int hostObjectId) {
		return getDeviceVO(StartupCommandBean.class,DeviceEnum.startupcommand);	
	}

	/**
	 * Returns the os.name property of the JVM running this code; the id argument is not read.
	 */
	public String getOS(int hostObjectId) {
		return System.getProperty("os.name");
	}

	public List<FRUBean> getFRUById(int hostObjectId) {
		return getDeviceVO(FRUBean.class,DeviceEnum.fru);	
	}

	public List<OemStringBean> getOemStringById(int hostObjectId) {
		return getDeviceVO(OemStringBean.class,DeviceEnum.oemString);	
	}

	public List<PowerSupplyBean> getPowerSupplyById(int hostObjectId) {
		return getDeviceVO(PowerSupplyBean.class,DeviceEnum.powerSupply);	
	}

	public List<SystemCfgOptionBean> getSystemCfgOptionById(int hostObjectId) {
		return getDeviceVO(SystemCfgOptionBean.class,DeviceEnum.systemCfgOption);	
	}

	public <V> void saveSystemInfoData(V aBean) {
	}

	public <V> void deleteSystemInfoData(V aBean, int aHostObjectId) {
	}
}
