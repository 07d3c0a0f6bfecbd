/*
 * Selects a BIOS event-log reader from the BIOS manufacturer and the access method in the first
 * SMBIOS type 15 table, then returns that reader's records. Only one vendor string is recognised.
 * For that vendor, access method 3 or 4 picks one of two readers. Every other path returns an
 * empty list.
 */
package com.velvera.ssm.sysinfo.element.bioslog;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.element.bios.impl.Bios;
import com.velvera.ssm.sysinfo.element.bioslog.impl.AMIBiosLogReader;
import com.velvera.ssm.sysinfo.element.bioslog.impl.AptioAMIBiosLogReader;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type15;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiosLogReaderFactory {
	private static Logger logger = LoggerFactory.getLogger(BiosLogReaderFactory.class);

	/**
	 * The list built here is returned as is when no reader gets chosen. That happens when the
	 * manufacturer does not match, when the type 15 table is missing, or when the access method is
	 * neither 3 nor 4.
	 */
	public static List<DMIEventLog> find() {
		List<DMIEventLog> result = new ArrayList<DMIEventLog>();
		
		IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.bios).getFirst();
		// Starting from an empty string lets the vendor check below simply fail when no BIOS
		// element exists, without a separate null branch.
		String vendor = "";
		if (null != element) {
			Bios b = (Bios)element;
			vendor = b.getManufacturer();
		}

		IPhysicalMem physicalMem = (PlatformUtil.isLinux()) ? new LinuxPhysicalMem() : new WindowsPhysicalMem();
		
		// decide which reader utility is selected by vendor.
		IBiosLogReader logReader = null;
		// Lowercasing with the English locale keeps this substring match independent of the
		// default locale's case rules.
		if (-1 != vendor.toLowerCase(Locale.ENGLISH).indexOf("american megatrends inc.")) {
			Type15 type15 = getDmiType15();
			if (null == type15) {
				logger.error("Fails to get bios logs because DMI Type15 is null.");
				return result;
			}
			
			// access method of the event log as reported by DMI type 15
			byte b = type15.getAccessMethod();
			// Method 3 selects the Aptio reader and method 4 the other AMI reader. Any other value
			// leaves logReader null.
			if (b == 3) {
				logReader = new AptioAMIBiosLogReader(physicalMem, type15);
			} else if (b == 4) {
				logReader = new AMIBiosLogReader(physicalMem, type15);
			}
		}
		
		if (null != logReader) {
			result = logReader.find();
		}
		
		return result;
	}

	/**
	 * Returns the first type 15 table, or null when the provider returns null or an empty list.
	 */
	private static Type15 getDmiType15() {
		ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
		List<ISmBiosTable> dmiType15 = smBios.getTablesByType(15);

		Type15 type15 = null;
		if (null != dmiType15 && 0 != dmiType15.size()) {
			type15 = (Type15) dmiType15.get(0);
		}
		
		return type15;
	}
	
}
