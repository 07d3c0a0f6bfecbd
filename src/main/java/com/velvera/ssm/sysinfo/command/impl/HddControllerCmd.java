package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the controller name for the block device given as the first argument. mArgs is
 * protected so subclasses can read it.
 */
public class HddControllerCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HddControllerCmd.class);

	protected String[] mArgs = new String[0];

	@Override
	public void setArgument(String... aArgs) {
		this.mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		if (null == mArgs || 0 == mArgs.length)
			throw new SysInfoRuntimeException("No arguments is provided.");

		StringBuilder sb = new StringBuilder();

		// sample
		// lspci -d $(cat /sys/block/sda/device/../../../vendor):$(cat
		// /sys/block/sda/device/../../../device) | awk 'NR==1'

		// Raid controller
		// lspci -d $(cat
		// /sys/bus/pci/devices/0000:05:00.0/../vendor):$(cat
		// /sys/bus/pci/devices/0000:05:00.0/../device) | awk 'NR==1';
		// 05:00.0 RAID bus controller: LSI Logic / Symbios Logic
		// 125c:0092 (rev 04)
		// 0000:05:00.0/../../ = host4
		// device = 0xa3
		// vendor = 0x1000
		/*
			0000:84:00.0/0000:87:00.0/:pci:0000:87:00.0/host0/...
			0000:83:00.0/0000:86:00.0/0000:87:00.0/host0/...
		 */

		sb.append("if [ -f /sys/block/$ARG1$/device/../../../vendor ] ; ");
		// The controller is looked for three, four, then five levels above the device link, for
		// deeper nesting. The first level with a vendor file wins, and awk keeps only the first
		// lspci line.
		sb.append("then lspci -d $(cat /sys/block/$ARG1$/device/../../../vendor):$(cat /sys/block/$ARG1$/device/../../../device) | awk 'NR==1' ; ");
		sb.append("elif [ -f /sys/block/$ARG1$/device/../../../../vendor ] ; ");
		sb.append("then lspci -d $(cat /sys/block/$ARG1$/device/../../../../vendor):$(cat /sys/block/$ARG1$/device/../../../../device) | awk 'NR==1' ; ");
		sb.append("elif [ -f /sys/block/$ARG1$/device/../../../../../vendor ] ; ");
		sb.append("then lspci -d $(cat /sys/block/$ARG1$/device/../../../../../vendor):$(cat /sys/block/$ARG1$/device/../../../../../device) | awk 'NR==1' ; ");
		// "Unknown" has no space or colon, so parseControllerName returns it unchanged.
		sb.append("else echo Unknown ; fi");

		// Every $ARG1$ is filled from mArgs.
		String cmd = MacroUtil.replaceArgumentMacros(sb.toString(), mArgs);

		return cmd;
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

		return CommandShell.executeIgnoreWarn(snCmd);
	}

	private static final String NO_SUCH_FILE_MESSAGE = "No such file or directory";

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		// Missing or failing output gives "" rather than null.
		if (null == aContent) return "";

		if (-1 != aContent.indexOf(NO_SUCH_FILE_MESSAGE)) return "";

		// Fedora 13
		// 01:09.0 SATA controller: nVidia Corporation MCP51 Serial ATA
		// Controller (rev f1)
		// 00:06.0 SCSI storage controller: LSI Logic / Symbios Logic MegaRAID
		// SAS 2108 [Liberator] (rev 05)

		// Ubunt 8.10
		// 00:0a.0 SCSI storage controller: LSI Logic / Symbios Logic
		// SAS1068E PCI-Express Fusion-MPT SAS (rev 08)

		// CentOS (AMD)
		// 00:11.0 SATA controller: ATI Technologies Inc SB700/SB800 SATA
		// Controller [AHCI mode] (rev 40)
		// 00:14.0 SMBus: ATI Technologies Inc SBx00 SMBus Controller (rev 39)
		// 00:14.1 IDE interface: ATI Technologies Inc
		// SB700/SB800/SB900 IDE Controller (rev 40)
		// 00:14.2 Audio device: ATI Technologies Inc SB600 Non-Raid-5 Audio (rev 40)
		// 00:14.3 ISA bridge: ATI Technologies Inc SB700/SB800/SB900 LPC host controller

		String[] lines = aContent.split("[\n]");

		/* If ctlrid is not available, empty string should be returned */
		return parseControllerName(lines[0].trim());
	}

	/**
	 * The name starts after the first ':' that follows the first space and stops at the last
	 * "(rev", else at the last '#'. "05:00.0 RAID bus controller: LSI Logic 125c:0092 (rev 04)"
	 * gives "LSI Logic 125c:0092". If no colon follows the space, the whole line is kept. Any
	 * exception gives "".
	 */
	protected static String parseControllerName(String aContent) {
		String name = "";
		try {
			// Only the first line is used, since callers outside parse may pass several lines.
			String line = (-1 != aContent.indexOf("\n")) ? aContent
					.substring(0, aContent.indexOf("\n")) : aContent;

					int idx = -1;

					idx = line.indexOf(" ");

					// strip the trailing "(rev xx)" or "#..." part
					if (-1 != line.lastIndexOf("(rev")) {
						name = line.substring(line.indexOf(":", idx) + 1, line.lastIndexOf("(rev")).trim();
					} else if (-1 != line.lastIndexOf("#")){
						name = line.substring(line.indexOf(":", idx) + 1, line.lastIndexOf("#")).trim();
					} else {
						name = line.substring(line.indexOf(":", idx) + 1).trim();
					}

		} catch (Exception e) {
		}

		return name;
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		if (null == aStrategy) return parse(aContent);
		throw new UnhandledException("Not supported.");
	}

}
