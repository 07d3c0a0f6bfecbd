/*
 * Shell command that reports the vendor of the block device named by the first argument, read from
 * sysfs. getCommand needs setArgument first and throws otherwise; parse calls it for logging, so
 * parse throws too, and execute runs the script under /bin/sh -c.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that returns vendor data of a target device.
 * 
 */
public class CatBlockVendorCmd implements ICommand {

	/** The logger */
	private static Logger logger = LoggerFactory.getLogger(CatBlockVendorCmd.class);

	/** Arguments */
	private String[] mArgs;

	public CatBlockVendorCmd() {
		mArgs = new String[0];
	}

	@Override
	public void setArgument(String... aArgs) {
		mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		if ((null == mArgs) || (0 == mArgs.length)) {
			throw new SysInfoRuntimeException("No arguments is provided.");
		}

		StringBuilder sb = new StringBuilder();

		// For "sda" the script checks /sys/block/sda/device/vendor, then
		// /sys/block/sda/device/device/vendor, printing the first that is non-empty, else Unknown;
		// each file is read once to test and once to print.
		sb.append("if [ -n \"$(cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/vendor 2>/dev/null)\" ] ; ");
		sb.append("then cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/vendor 2>/dev/null ; ");
		sb.append("elif [ -n \"$(cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/device/vendor 2>/dev/null)\" ] ; ");
		sb.append("then cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/device/vendor 2>/dev/null ; ");
		sb.append("else echo Unknown ; fi");

		return sb.toString();
	}

	@Override
	public String execute() {
		String[] snCmd = { "/bin/sh", "-c", "LANG=C " + getCommand() };
		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		// Null output becomes an empty string; otherwise only whitespace such as the trailing
		// newline is removed.
		if (null == aContent) {
			return "";
		}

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
