/*
 * Shell command that reports the model of the block device named by the first argument, reading
 * sysfs and falling back to smartctl. execute runs the built script through /bin/sh -c, and parse
 * trims the text it returns. getCommand needs an argument set first, and parse calls it for
 * logging, so parse also throws without one.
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
 * Command that returns model data of a target device.
 * 
 */
public class CatBlockModelCmd implements ICommand {

	/** The logger */
	private static Logger logger = LoggerFactory.getLogger(CatBlockModelCmd.class);

	/** Arguments */
	private String[] mArgs;

	/**
	 * Starts with no arguments, so getCommand throws until setArgument supplies the device name.
	 */
	public CatBlockModelCmd() {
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

		// Each branch runs its source once to test for non-empty output and again to print it; the
		// order is the sysfs model file, the smartctl "Model Number" line, the smartctl "Device
		// Model" line, then the literal Unknown.
		sb.append("if [ -n \"$(cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/model 2>/dev/null)\" ] ; ");
		sb.append("then cat /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device/model 2>/dev/null ; ");
		sb.append("elif [ -n \"$(smartctl -i /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Model Number\")\" ] ; ");
		sb.append("then smartctl -i /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Model Number\" ; ");
		sb.append("elif [ -n \"$(smartctl -i /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Device Model\")\" ] ; ");
		sb.append("then smartctl -i /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Device Model\" ; ");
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

		if (null == aContent) {
			return "";
		}

		// A smartctl branch returns the whole grep line, label included; only surrounding
		// whitespace is removed.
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
