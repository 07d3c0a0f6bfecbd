/*
 * Builds one 20-column computer-system row on Linux from the first SMBIOS type 1 table, the
 * chassis, processor and memory elements, and the owner, host and domain names that shell commands
 * report. getRecords calls parseCompoundQuery to fill the three name fields it then reads, and
 * calls getSystemEnclosure for boot state and asset tag. An exception while the row is built is
 * logged instead of propagated.
 */
package com.velvera.ssm.sysinfo.element.computersystem.impl;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.CompositeCommand;
import com.velvera.ssm.sysinfo.command.impl.DomainCmd;
import com.velvera.ssm.sysinfo.command.impl.HostCmd;
import com.velvera.ssm.sysinfo.command.impl.WhoAmICmd;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.IElementInfoFactory;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.element.processor.IProcessorInfo;
import com.velvera.ssm.sysinfo.element.systemenclosure.impl.SystemEnclosure;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.table.Type1;
import com.velvera.ssm.sysinfo.util.BootModeUtil;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComputerSystemInfo extends AbstractComputerSystemInfo {

	private static Logger logger = LoggerFactory
			.getLogger(ComputerSystemInfo.class);

	/**
	 * Filled by parseCompoundQuery; they stay empty strings when the command output does not give
	 * exactly three values.
	 */
	protected String mOwner = "";
	protected String mHostName = "";
	protected String mDomainName = "";

	public ComputerSystemInfo() {
	}

	public ComputerSystemInfo(IElementInfoFactory aElementFactory,
			ISysInfoSupport aSysInfoSupport) {
		mElementFactory = aElementFactory;
		mSysInfoSupport = aSysInfoSupport;
	}

	@Override
	public String[][] getRecords() {
		List<String[]> result = new LinkedList<>();

		if (containsNullObject())
			return returnResult(result);

		String[] values = null;
		try {
			ISmBiosProvider smBios = mSmBiosProvider;
			List<ISmBiosTable> dmiType1 = smBios.getTablesByType(1);

			// Without a type 1 table no row is built, so the empty result is returned before any
			// other element is queried.
			if (0 == dmiType1.size()) {
				logger.warn("Fails to get computer system.");
	        return returnResult(result);
			}

			Type1 type1 = (Type1) dmiType1.get(0);

			SystemEnclosure chassis = getSystemEnclosure();
			IProcessorInfo cpuInfo = (IProcessorInfo) mElementFactory.getObject(SysInfoNameEnum.processor);
			IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) mElementFactory.getObject(SysInfoNameEnum.memory);

			// Must run before the array below, which reads mOwner, mHostName and mDomainName.
			parseCompoundQuery();

			// Column order matches DmiComputerSystemInfo.execute; memory is scaled by 1024, so a
			// capacity of 8 becomes "8192", and boot state is the chassis state joined with the
			// Linux boot mode, or empty without a chassis.
			values = new String[] {
					fVal(mHostName),
			    cpuInfo.getSystemType(),
			    "",
					fVal(type1.getManufacturer()),
					fVal(type1.getProductName()),
					String.valueOf(cpuInfo.getTotalCount()),
					String.valueOf(memInfo.getTotalCapacity().multiply(new BigDecimal(1024))),
					fVal(null != chassis ? StringUtil.apendStrings(chassis.getBootupState(), BootModeUtil.getBootModeOnLinux())
													: ""),
					fVal(mOwner),
					fVal(mDomainName),
			    "",
			    "root",
					fVal(type1.getUUID()),
			    fVal(null != chassis ? chassis.getAssetTag() : ""),
					fVal(type1.getVerison()),
					fVal(type1.getSerialNumber()),
					fVal(type1.getSKUNumber()),
					fVal(type1.getFamily()),
			    "",
			    ""
			};
			combineResult(result, values);
		} catch (Exception e) {
			logger.error("Fails to get computer system.", e);
		}
		return returnResult(result);
	}

	protected void parseCompoundQuery() {
		ICommand whoAmICmd = new WhoAmICmd(), hostCmd = new HostCmd(), domainCmd = new DomainCmd();
		ICommand compound = new CompositeCommand();
		compound.add(whoAmICmd);
		compound.add(hostCmd);
		compound.add(domainCmd);
		@SuppressWarnings("unchecked")
		List<Object> objs = (List<Object>) compound.parse(compound.execute());

		// Results are positional in the order the commands were added, so index 0 is the owner, 1
		// the host name and 2 the domain; any other size leaves the fields unchanged.
		if ((null == objs) || (3 != objs.size()))
			return;

		mOwner = (String) objs.get(0);
		mHostName = (String) objs.get(1);
		mDomainName = (String) objs.get(2);
	}

  /**
   * Uses OSPlatform's default factory rather than mElementFactory, and returns null when it has no
   * first element so callers fall back to empty strings.
   */
  protected SystemEnclosure getSystemEnclosure() {
    IElement element = OSPlatform.getDefaultSysInfoFactory()
        .getObject(SysInfoNameEnum.chassis).getFirst();

    if (null == element)
      return null;

    SystemEnclosure cs = (SystemEnclosure) element;
    return cs;
  }
}
