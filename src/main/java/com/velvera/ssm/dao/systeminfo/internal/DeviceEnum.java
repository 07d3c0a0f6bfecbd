/*
 * Maps device-type short names and integer codes to enum constants, and each constant to the class
 * that holds that device's data. A caller goes from an int code with valueOf(int) or from a name
 * with parseString, then calls getDeviceBeanClass to learn which class to use for that kind of
 * record. Both lookups scan values() in declaration order, so the first constant with a matching
 * code or name wins, and a miss yields null rather than an exception.
 */
package com.velvera.ssm.dao.systeminfo.internal;

import com.velvera.ssm.dao.persistent.po.SysteminfoFru;
import com.velvera.ssm.dao.persistent.po.SysteminfoOemstring;
import com.velvera.ssm.dao.persistent.po.SysteminfoPowersupply;
import com.velvera.ssm.dao.persistent.po.SysteminfoStartupcommand;
import com.velvera.ssm.dao.persistent.po.SysteminfoSystemcfgoption;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.AccountBean;
import com.velvera.ssm.dao.systemInfo.vo.BaseboardBean;
import com.velvera.ssm.dao.systemInfo.vo.BiosBean;
import com.velvera.ssm.dao.systemInfo.vo.CdromBean;
import com.velvera.ssm.dao.systemInfo.vo.ChassisBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerBean;
import com.velvera.ssm.dao.systemInfo.vo.ComputerSummaryBean;
import com.velvera.ssm.dao.systemInfo.vo.DesktopMonitorBean;
import com.velvera.ssm.dao.systemInfo.vo.DiskDriveBean;
import com.velvera.ssm.dao.systemInfo.vo.FloppyBean;
import com.velvera.ssm.dao.systemInfo.vo.IPMIBean;
import com.velvera.ssm.dao.systemInfo.vo.KeyboardBean;
import com.velvera.ssm.dao.systemInfo.vo.LogicalDiskBean;
import com.velvera.ssm.dao.systemInfo.vo.NetworkBean;
import com.velvera.ssm.dao.systemInfo.vo.OSBean;
import com.velvera.ssm.dao.systemInfo.vo.ParallelPortBean;
import com.velvera.ssm.dao.systemInfo.vo.PhysicalMemoryBean;
import com.velvera.ssm.dao.systemInfo.vo.PointingDeviceBean;
import com.velvera.ssm.dao.systemInfo.vo.PortConnectorBean;
import com.velvera.ssm.dao.systemInfo.vo.PrinterBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessBean;
import com.velvera.ssm.dao.systemInfo.vo.ProcessorBean;
import com.velvera.ssm.dao.systemInfo.vo.SerialPortBean;
import com.velvera.ssm.dao.systemInfo.vo.ServiceBean;
import com.velvera.ssm.dao.systemInfo.vo.ShareBean;
import com.velvera.ssm.dao.systemInfo.vo.SystemSlotBean;
import com.velvera.ssm.dao.systemInfo.vo.TimeZoneBean;
import com.velvera.ssm.dao.systemInfo.vo.VideoControllerBean;

/**
 * This is a value hook with string to Enum
 *
 */
public enum DeviceEnum {
	/**
	 * Codes run from 0 to 38, but no constant has 22, so valueOf(22) returns null.
	 */
	account("account", 0), 
	baseboard("baseboard", 1),
	bios("bios", 2),	
	cdrom("cdrom", 3),
	chassis("chassis",4),	
	computer("computer",5),	
	disk("disk", 6),
	floppy("floppy",7),
	keyboard("keyboard",8),
	logicaldisk("logicaldisk",9),
	logicalmemory("logicalmemory",10),
	memory("memory",11),	
	monitor("monitor",12),
	network("network",13),
	os("os",14),
	processor("processor",15),
	process("process",16),
	portconnector("portconnector",17),
	pointingdevice("pointingdevice", 18),
	parallelport("parallelport", 19),
	printer("printer", 20),
	service("service", 21),	
	share("share", 23),
	serialport("serialport", 24),
	systemslot("systemslot", 25),	
	summary("summary",26),
	timezone("timezone",27),
	videocontroller("videocontroller",28),
	bioslog("bioslog",29),
	ipmi("ipmi",30),
	lsiAdapter("lsiAdapter",31),
	lsiVD("lsiVD",32),
	lsiPD("lsiPD",33),
	startupcommand("startupcommand", 34),
	fru("fru", 35),
	/**
	 * Shares the name "fru" and code 35 with fru, which is declared first, so valueOf(35) and
	 * parseString("fru") both return fru and never this constant; it is reachable only by direct
	 * reference or by the built-in valueOf("systemEnclos").
	 */
	systemEnclos("fru", 35),
	oemString("oemString", 36), 
	systemCfgOption("systemCfgOption", 37),
	powerSupply("powerSupply", 38);
	
	/**
	 * Compared by parseString; it equals the constant's identifier for every constant except
	 * systemEnclos, whose short name is "fru".
	 */
	private final String mShortname;
	/**
	 * Matched by valueOf(int); it is not ordinal(). The two part from share onward because 22 is
	 * skipped, e.g. share has code 23 but ordinal 22.
	 */
	private final int mValue;
	
	private DeviceEnum(String shortname, int value) {
		mShortname = shortname;
		mValue = value;

	}
	
	public int getValue(){
		return this.mValue;		
	}
	
	public String getName(){
		return this.mShortname;		
	}
	
	/**
	 * Overloads the compiler-generated valueOf(String) and returns the first constant in
	 * declaration order whose code equals value, or null if none does; valueOf(-1) is null and
	 * valueOf(35) is fru.
	 */
	public static DeviceEnum valueOf(int value) {
		DeviceEnum[] values = DeviceEnum.values();
		DeviceEnum result = null;
		for(DeviceEnum e : values) {			
			if(e.getValue() == value) {
				result = e;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Uses equals on each short name, so matching is case-sensitive and a null argument matches
	 * nothing: parseString("lsiPD") is lsiPD, while parseString("LSIPD") and parseString(null) are
	 * null.
	 */
	public static DeviceEnum parseString(String value) {
		DeviceEnum[] values = DeviceEnum.values();
		DeviceEnum result = null;
		for(DeviceEnum e : values) {			
			if(e.getName().equals(value)) {
				result = e;
				break;
			}
		}		
		return result;
	}
	
	/**
	 * Returns the bean class for this device type, or null if there is none.
	 * @return Class
	 */
	public Class<?> getDeviceBeanClass() {
		// logicalmemory, bioslog and systemEnclos have no case and fall to default, so they yield
		// null; a caller must check for null before instantiating or reflecting on the result.
		switch (this) {
			case account:
				return AccountBean.class;		
			case baseboard:
				return BaseboardBean.class;
			case bios:
				return BiosBean.class;
			case cdrom:
				return CdromBean.class;
			case chassis:
				return ChassisBean.class;
			case computer:
				return ComputerBean.class;
			case disk:
				return DiskDriveBean.class;
			case floppy:
				return FloppyBean.class;
			case keyboard:
				return KeyboardBean.class;
			case logicaldisk:
				return LogicalDiskBean.class;

			case memory:
				return PhysicalMemoryBean.class;
			case monitor:
				return DesktopMonitorBean.class;
			case network:
				return NetworkBean.class;
			case os:
				return OSBean.class;
			case processor:
				return ProcessorBean.class;
			case process:
				return ProcessBean.class;
			case portconnector:
				return PortConnectorBean.class;
			case pointingdevice:
				return PointingDeviceBean.class;
			case parallelport:
				return ParallelPortBean.class;
			case printer:
				return PrinterBean.class;
			case service:
				return ServiceBean.class;				
			case share:
				return ShareBean.class;
			case serialport:
				return SerialPortBean.class;
			case systemslot:
				return SystemSlotBean.class;
			case summary:
				return ComputerSummaryBean.class;
			case timezone:
				return TimeZoneBean.class;
			case videocontroller:
				return VideoControllerBean.class;
			case ipmi:
				return IPMIBean.class;
			// The three lsi constants map to classes from the raid value package, and the
			// constants from startupcommand on map to persistence classes rather than systemInfo
			// value beans.
			case lsiAdapter:
				return AdapterBean.class;
			case lsiVD: 	
				return VirtualDriveBean.class;
			case lsiPD:
				return PhysicalDeviceBean.class;
			case startupcommand:
				return SysteminfoStartupcommand.class;
			case fru:
				return SysteminfoFru.class;
			case oemString:
				return SysteminfoOemstring.class;
			case systemCfgOption:
				return SysteminfoSystemcfgoption.class;
			case powerSupply:
				return SysteminfoPowersupply.class;
			default:
				return null;
		}
	}
}
