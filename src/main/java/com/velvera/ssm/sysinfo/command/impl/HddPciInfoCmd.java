/*
 * Finds the PCI identity of the controller behind a disk and formats it as
 * "PCI\VEN_...&DEV_...&SUBSYS_...". The shell command reads the MODALIAS line from the uevent file
 * three levels above the disk's device, then four levels, and otherwise falls back to udevinfo;
 * $ARG1$ is filled from the stored arguments. parse takes the fixed-width modalias fields after
 * "pci:". getPciInfo2 builds the same format from PCI_ID and PCI_SUBSYS_ID values.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HddPciInfoCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HddPciInfoCmd.class);
	
	private String[] mArgs = new String[0];

	
	@Override
	public void setArgument(String... aArgs) {
		this.mArgs = aArgs;
	}

	@Override
	public String getCommand() {
//		Check the uevent file in "/sys/block/$ARG1$/device/../../../" first, then in
//		"/sys/block/$ARG1$/device/../../../../", and fall back to udevinfo otherwise.
		
		String condition = "-n \"$(grep -is MODALIAS /sys/block/$ARG1$/device/../../../uevent)\"";
		String thenStmt = "cat /sys/block/$ARG1$/device/../../../uevent | grep MODALIAS";
		String elseifCondition = "-n \"$(grep -is MODALIAS /sys/block/$ARG1$/device/../../../../uevent)\"";
		String elseifThenStmt = "cat /sys/block/$ARG1$/device/../../../../uevent | grep MODALIAS";
		String elseStmt = "udevinfo -a -p /sys/block/$ARG1$ | grep SYSFS{modalias} | grep pci";
		logger.debug("argument = {}", Arrays.asList(mArgs));

		// The check runs only after the strings are built and does not guard against a null array.
		if (0 == mArgs.length) throw new SysInfoRuntimeException("No arguments is provided.");

		return MacroUtil.replaceArgumentMacros(CommandShell.getIfElseifThenElseStmt(condition, thenStmt, 
				elseifCondition, elseifThenStmt, elseStmt), mArgs);
	}

	@Override
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public String execute() {
		String[] snCmd = new String[] { "/bin/sh", "-c", getCommand() };

		// Runs through /bin/sh -c because the statement uses command substitution and pipes.
		return CommandShell.executeIgnoreWarn(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);
		if (null == aContent) return null;

		// Searching a lowercased copy makes "PCI:" and "pci:" both match; the index is then used
		// on the original text.
		int idx = aContent.toLowerCase(Locale.ENGLISH).indexOf("pci:");

		if (-1 == idx) return null;

		idx += 4;
		
		try {
			// Takes the 38 characters of the vNNNNNNNNdNNNNNNNNsvNNNNNNNNsdNNNNNNNN fields.
			// Shorter output makes substring throw, which ends in null.
			String data = aContent.substring(idx, idx + 38);

			StringBuilder pciData = new StringBuilder();

			// For "pci:v00001234d0000ABCDsv00005678sd0000EF01...", data is
			// "v00001234d0000ABCDsv00005678sd0000EF01". Vendor is characters 5-8 ("1234"), device
			// 14-17 ("ABCD"), subvendor 24-27 ("5678") and subdevice 34-37 ("EF01"). The result is
			// "PCI\VEN_1234&DEV_ABCD&SUBSYS_EF015678".
			pciData.append("PCI\\VEN_").append(data.substring(5, 9));
			pciData.append("&DEV_").append(data.substring(14, 18));
			pciData.append("&SUBSYS_").append(data.substring(34, 38)).append(data.substring(24, 28));

			return pciData.toString().toUpperCase(Locale.ENGLISH);
		} catch (Exception e) {
		}

		return null;
	}

	protected String getPciInfo2(String aDeviceUeventContent){
		// Null input gives "", while missing or colon-less values give null.
		if (null == aDeviceUeventContent) return "";
		String data1 = SysInfoUtil.getValue(aDeviceUeventContent, "PCI_ID");
		String data2 = SysInfoUtil.getValue(aDeviceUeventContent,"PCI_SUBSYS_ID");
		if (data1.trim().equals("") || data2.trim().equals("")) return null;
		if (-1 == data1.trim().indexOf(":") || -1 == data2.trim().indexOf(":"))return null;
		String[] data1Strs = data1.trim().split(":");
		String[] data2Strs = data2.trim().split(":");
		


		StringBuilder pciData = new StringBuilder();
		
		pciData.append("PCI\\VEN_").append(data1Strs[0]);
		pciData.append("&DEV_").append(data1Strs[1]);
		// For PCI_SUBSYS_ID "5678:EF01", the two halves are swapped to "EF015678", matching the
		// order parse uses. Unlike parse, the case is left as read.
		pciData.append("&SUBSYS_").append(data2Strs[1]).append(data2Strs[0]);
		
		
		return pciData.toString();
	}
	
	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		// Any non-null strategy throws; null falls back to plain parsing.
		if (null == aStrategy) return parse(aContent);
		
		throw new UnhandledException("Not supported.");
	}
	
}
