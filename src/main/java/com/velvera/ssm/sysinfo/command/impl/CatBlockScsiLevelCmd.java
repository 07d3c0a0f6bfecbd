package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that returns scsi level data of a target device.
 * 
 */
public class CatBlockScsiLevelCmd implements ICommand {

	/** The logger */
	private static Logger logger = LoggerFactory.getLogger(CatBlockScsiLevelCmd.class);

	/** Arguments */
	private String[] mArgs;

	public CatBlockScsiLevelCmd() {
		mArgs = new String[0];
	}

	@Override
	public void setArgument(String... aArgs) {
		mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		// Also reached after setArgument is called with no arguments or with a null array.
		if ((null == mArgs) || (0 == mArgs.length)) {
			throw new SysInfoRuntimeException("No arguments is provided.");
		}

		StringBuilder sb = new StringBuilder();
		// For "sda" this gives "cat /sys/block/sda/device/scsi_level 2>/dev/null || echo Unknown":
		// like the model and vendor commands it prints one line even without the file, which the
		// composite command needs.
		sb.append("cat /sys/block/").append(mArgs[0]).append("/device/scsi_level 2>/dev/null || echo Unknown");
		return sb.toString();
	}

	@Override
	public String execute() {
		String[] snCmd = { "/bin/sh", "-c", "LANG=C " + getCommand() };
		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		// getCommand here makes parse throw when no argument is set, even though the content does
		// not need one.
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		if (null == aContent) {
			return "";
		}

		// Trimming removes the trailing newline written by cat.
		return aContent.trim();
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		return null;
	}

	@Override
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}
}
