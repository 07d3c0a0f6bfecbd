/*
 * Builds the Windows operating system record from a Win32_OperatingSystem query over twenty
 * fields, then adds the total physical memory capacity taken from the memory element. getRecords
 * returns an empty query result unchanged and otherwise passes it to postHandle.
 */
package com.velvera.ssm.sysinfo.element.operatingsystem.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.operatingsystem.OperatingSystemEnum;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

public class WindowsOperatingSystemInfo extends AbstractOperatingSystemInfo {
	/**
	 * Set once from OSPlatform in the constructor and used by every getRecords call.
	 */
	private IWindowsElement mElementImpl = null;
	public WindowsOperatingSystemInfo() {
		mElementImpl = OSPlatform.getWindowsElement();
	}

	private String getClassName() {
		return "Win32_OperatingSystem";
	}

	private String[] getFields() {
		// The order of these names is the column order passed to getRecords together with
		// getDisplayFields.
		return new String[] {
				OperatingSystemEnum.CAPTION.getName(),
				OperatingSystemEnum.DESCRIPTION.getName(),
				OperatingSystemEnum.VERSION.getName(),
				OperatingSystemEnum.BUILD_TYPE.getName(),
				OperatingSystemEnum.CSD_VERSION.getName(),
				OperatingSystemEnum.MANUFACTURER.getName(),
				OperatingSystemEnum.SERIAL_NUMBER.getName(),
				OperatingSystemEnum.REGISTERED_USER.getName(),
				OperatingSystemEnum.ORGANIZATION.getName(),
				OperatingSystemEnum.WIN_DIRECTORY.getName(),
				OperatingSystemEnum.SYS_DIRECTORY.getName(),
				OperatingSystemEnum.FREE_PM.getName(),
				OperatingSystemEnum.FREE_SIPF.getName(),
				OperatingSystemEnum.FREE_VM.getName(),
				OperatingSystemEnum.MAX_PM.getName(),
				OperatingSystemEnum.NUMBER_OF_PROCESS.getName(),
				OperatingSystemEnum.NUMBER_OF_USERS.getName(),
				OperatingSystemEnum.USED_SIPF.getName(),
				OperatingSystemEnum.TOTAL_VM_SIZE.getName(),
				OperatingSystemEnum.TOTAL_VISIBLE_SIZE.getName(),
		};
	}

	public String[][] getRecords() {
		// This getRecords overload takes fields, display fields and a class name, not a query
		// string.
		String[][] recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), getClassName());

		int col = recordSet.length;
		if (0 == col) {
            return recordSet;
        }

		return postHandle(recordSet);
	}

	/*
	 * Copies the first record and sets the total physical memory capacity
	 * reported by the memory element into column 39 of each row.
	 */
	private String[][] postHandle(String[][] aRecordSet) {
		int col = aRecordSet.length;
		int row = aRecordSet[0].length;
		// Every row is given the width of the first record, but only the first record's values are
		// copied, so later rows hold nulls apart from column 39.
		String[][] newRecordSet = new String[col][row];
		System.arraycopy(aRecordSet[0], 0, newRecordSet[0], 0, aRecordSet[0].length);
		IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory()
			.getObject(SysInfoNameEnum.memory);
		for (int i = 0; i < col; i++) {
			// toPlainString writes the capacity without exponent notation, e.g. 1.6E+10 becomes
			// 16000000000.
			newRecordSet[i][39] = memInfo.getTotalCapacity().toPlainString();
		}
		return newRecordSet;
	}
}
