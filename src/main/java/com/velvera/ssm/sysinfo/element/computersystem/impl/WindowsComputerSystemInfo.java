/*
 * Builds one computer-system record on Windows from WMI and SMBIOS. getRecords queries
 * Win32_ComputerSystem for twelve fields and Win32_ComputerSystemProduct for the UUID, and packs
 * both into one flat row through the Windows element. It then reads the SMBIOS type 1 tables into
 * mDmiType1 and hands the row to postHandle. postHandle widens the row by 14 slots, replaces
 * processor count and memory with values from their elements, and appends SMBIOS version, serial,
 * SKU and family as name and value pairs. Without a type 1 table, or on failure, the unwidened WMI
 * row is returned.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.computersystem.ComputerSystemEnum;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.processor.IProcessorInfo;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type1;
import com.velvera.ssm.sysinfo.util.BootModeUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsComputerSystemInfo extends AbstractComputerSystemInfo {

	private static Logger logger = LoggerFactory
			.getLogger(WindowsComputerSystemInfo.class);

	private IWindowsElement mElementImpl = null;
	/**
	 * Set in getRecords just before postHandle, which reads its first table.
	 */
	private List<ISmBiosTable> mDmiType1 = null;
	private final String DEFAULT_WMI_NAMESPACE = "root\\CIMV2";

	public WindowsComputerSystemInfo() {
		mElementImpl = OSPlatform.getWindowsElement();
	}

	private String getClassName() {
		return "Win32_ComputerSystem";
	}

	private String getClassName2() {
		return "Win32_ComputerSystemProduct";
	}

	@Override
	public String[][] getRecords() {
		logger.debug("Enter WindowsComputerSystemInfo getRecords");

		List<String[]> recordList = new ArrayList<String[]>();
		List<String> allResult = new ArrayList<String>();

		List<String> partialResult1 = mElementImpl.getValues(getFields(),
				getClassName(), "root\\CIMV2");
		List<String> partialResult2 = mElementImpl.getValues(getFields2(),
				getClassName2(), "root\\CIMV2");

		// The Win32_ComputerSystem part is packed first and the UUID part second, so the UUID pair
		// follows the twelve system fields.
		allResult = mElementImpl.getPackedRecord(allResult, partialResult1,
				getDisplayFields(), getFields());
		allResult = mElementImpl.getPackedRecord(allResult, partialResult2,
				getDisplayFields2(), getFields2());

		recordList
				.add(allResult
						.toArray(new String[allResult.size()]));

		String[][] record = recordList
				.toArray(new String[recordList.size()][]);

		int col = record.length;
		if (0 == col) {
			logger.debug("Leave WindowsComputerSystemInfo getRecords, no col");
			return record;
		}

		logger.debug("Leave WindowsComputerSystemInfo getRecords and do postHandle");

		try {
			ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
			mDmiType1 = smBios.getTablesByType(1);

			// With no type 1 table there is nothing to add, so the WMI row is returned as is.
			if (0 == mDmiType1.size()) {
				logger.warn("Fails to get computer system.");
				return record;
			}

			return postHandle(record);
		} catch (Exception e) {
			logger.warn("Failed to get windows computer system.", e);
		}

		return record;
	}

	private String[][] postHandle(String[][] aRecord) {
		Type1 type1 = (Type1) this.mDmiType1.get(0);

		String[][] record = aRecord;
		int col = record.length;
		int row = record[0].length;
		// The fixed indices treat the row as name and value pairs: CPU_COUNT, the sixth field, has
		// its value at 2*5+1 = 11, memory at 13, bootup state at 15 and the UUID value at 25, so
		// 26 packed entries plus 14 new slots give indices up to 39.
		String[][] newRecordSet = new String[col][row + 14];

		System.arraycopy(record[0], 0, newRecordSet[0], 0, row);

		IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.memory);
		IProcessorInfo cpuInfo = (IProcessorInfo) OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.processor);
		for (int i = 0; i < col; i++) {

			newRecordSet[i][11] = String.valueOf(cpuInfo.getTotalCount());
			// Memory is scaled by 1024 as on Linux, so 8 becomes "8192".
			newRecordSet[i][13] = String.valueOf(memInfo.getTotalCapacity().multiply(new BigDecimal(1024)));
			// Appends the Windows boot mode to the WMI bootup state text.
			newRecordSet[i][15] = newRecordSet[i][15]
					+ BootModeUtil.getBootModeOnWindows();
			newRecordSet[i][25] = type1.getUUID();
			// Asset tag, product model and product serial get their display names with empty
			// values, which keeps the pair layout.
			newRecordSet[i][26] = ComputerSystemEnum.ASSET.getDisplayName();
			newRecordSet[i][27] = "";
			newRecordSet[i][28] = ComputerSystemEnum.VERSION.getDisplayName();
			newRecordSet[i][29] = type1.getVerison();
			newRecordSet[i][30] = ComputerSystemEnum.SERIAL_NO
					.getDisplayName();
			newRecordSet[i][31] = type1.getSerialNumber();
			newRecordSet[i][32] = ComputerSystemEnum.SKU_NO.getDisplayName();
			newRecordSet[i][33] = type1.getSKUNumber();
			newRecordSet[i][34] = ComputerSystemEnum.FAMILY.getDisplayName();
			newRecordSet[i][35] = type1.getFamily();
			newRecordSet[i][36] = ComputerSystemEnum.PRODUCT_MODEL
					.getDisplayName();
			newRecordSet[i][37] = "";
			newRecordSet[i][38] = ComputerSystemEnum.PRODUCT_SERIAL_NO
					.getDisplayName();
			newRecordSet[i][39] = "";
		}
		return newRecordSet;
	}

	@Override
	public String[] getDisplayFields() {
	  // Trimmed to the first twelve names so they line up one for one with getFields.
	  return Arrays.copyOfRange(super.getDisplayFields(), 0, 12);
	}

	private String[] getDisplayFields2() {
		return (new String[] { ComputerSystemEnum.UUID.getDisplayName() });
	}

	private String[] getFields() {
		return (new String[] { ComputerSystemEnum.NAME.getName(),
				ComputerSystemEnum.SYSTEM_TYPE.getName(),
				ComputerSystemEnum.DESCRIPTION.getName(),
				ComputerSystemEnum.MANUFACTURER.getName(),
				ComputerSystemEnum.MODEL.getName(),
				ComputerSystemEnum.CPU_COUNT.getName(),
				ComputerSystemEnum.TOTAL_PHYSICAL_MEMORY.getName(),
				ComputerSystemEnum.BOOTUP_STATE.getName(),
				ComputerSystemEnum.USER_NAME.getName(),
				ComputerSystemEnum.DOMAIN.getName(),
				ComputerSystemEnum.CONTACT.getName(),
				ComputerSystemEnum.OWNER.getName() });
	}

	private String[] getFields2() {
		return (new String[] { ComputerSystemEnum.UUID.getName() });
	}
}
