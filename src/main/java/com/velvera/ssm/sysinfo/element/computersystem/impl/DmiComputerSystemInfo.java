/*
 * Builds the same 20-column computer-system row as ComputerSystemInfo, but reads the type 1 fields
 * from dmidecode text instead of an SMBIOS provider. The constructor runs dmidecode once and keeps
 * its output. getRecords passes that output to execute, which parses it with DMITypeInfo into
 * mDmiInfo and mDmiType1. The getType1 accessors then read fields from the first type 1 entry.
 * Owner, host, domain and chassis data come from the inherited helpers.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.computersystem.ComputerSystemEnum;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.processor.IProcessorInfo;
import com.velvera.ssm.sysinfo.element.systemenclosure.impl.SystemEnclosure;
import com.velvera.ssm.sysinfo.util.BootModeUtil;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiComputerSystemInfo extends ComputerSystemInfo implements
		ICommandParser {

	private static Logger logger = LoggerFactory
			.getLogger(DmiComputerSystemInfo.class);

	private DMITypeInfo mDmiInfo = null;
	private String[] mDmiType1 = null;
	private String mDmiContent = null;

	public DmiComputerSystemInfo() {
		String content = CommandShell.execute("dmidecode");

		// Output that is empty or reports a missing command is discarded, so mDmiContent stays
		// null and getRecords yields an empty array.
		if (!content.equals("") && -1 == content.indexOf("command not found")) {
			mDmiContent = content;
		}
	}

	@Override
	public String[][] execute(String aContent) {
	  List<String[]> result = new ArrayList<String[]>();

		// Null content, the constructor's failure case, returns an empty array without touching
		// the parsed fields.
		if (null == aContent)
			return result.toArray(new String[result.size()][]);

		// Both fields must be set before the getType1 accessors below run, since each of them
		// reads both.
		mDmiInfo = new DMITypeInfo(aContent);
		mDmiType1 = mDmiInfo.getDMITypeInfoString(1);

		String[] values = null;
		try {
      SystemEnclosure chassis = getSystemEnclosure();
      // This class is built with the no-argument constructor, which sets no element factory, so
      // processor and memory come from OSPlatform's default factory.
      IProcessorInfo cpuInfo = (IProcessorInfo) OSPlatform.getDefaultSysInfoFactory()
          .getObject(SysInfoNameEnum.processor);
      IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory()
          .getObject(SysInfoNameEnum.memory);

      parseCompoundQuery();

			// Keep this column order identical to ComputerSystemInfo.getRecords so both sources
			// give rows with the same layout.
			values = new String[] {
					fVal(mHostName),
			    cpuInfo.getSystemType(),
			    "",
					fVal(getType1Manufacturer()),
					fVal(getType1Model()),
					String.valueOf(cpuInfo.getTotalCount()),
					String.valueOf(memInfo.getTotalCapacity().multiply(new BigDecimal(1024))),
		      fVal(null != chassis ? StringUtil.apendStrings(chassis.getBootupState(), BootModeUtil.getBootModeOnLinux())
		          : ""),
					fVal(mOwner),
					fVal(mDomainName),
			    "",
			    "root",
					fVal(getType1UUID()),
			    fVal(null != chassis ? chassis.getAssetTag() : ""),
					fVal(getType1Version()),
					fVal(getType1SerialNumber()),
					fVal(getType1SKUNumber()),
					fVal(getType1Family()),
			    "",
			    ""
			};
			combineResult(result, values);
		} catch (Exception e) {
			logger.error("Fails to get computer system.", e);
		}
		return returnResult(result);
	}

	/**
	 * Each accessor returns null when dmidecode gave no type 1 entry; otherwise it reads one
	 * ComputerSystemEnum field from the first entry only.
	 */
	protected String getType1Manufacturer() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.MANUFACTURER);
		return null;
	}

	protected String getType1Model() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.PRODUCT_NAME);
		return null;
	}

	protected String getType1UUID() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.UUID);
		return null;
	}

	protected String getType1Version() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.VERSION);
		return null;
	}

	protected String getType1Family() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.FAMILY);
		return null;
	}

	protected String getType1SKUNumber() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.SKU_NO);
		return null;
	}

	protected String getType1SerialNumber() {
		if ((null != mDmiType1) && (0 != mDmiType1.length))
			return mDmiInfo.getValue(mDmiType1[0], ComputerSystemEnum.SERIAL_NO);
		return null;
	}

	@Override
	public String getCommand() {
		return "dmidecode";
	}

	@Override
	public String getDescription() {
		return "ComputerSystem(dmidecode) parser on Linux(RehHat and Suse) platform";
	}

	@Override
	public String[][] getRecords() {
		return execute(mDmiContent);
	}
}
