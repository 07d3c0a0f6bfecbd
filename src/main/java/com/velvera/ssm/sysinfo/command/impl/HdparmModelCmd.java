/*
 * Reads a disk's model name by running a shell chain through CommandShell and cutting the value
 * out of its text. setArgument must supply the device name first, because getCommand throws when
 * no argument is set, and both execute and the logging in parse call getCommand. The chain tries
 * hdparm -I, then smartctl -i with a "Model Number" line, then smartctl -i with a "Device Model"
 * line, and prints Unknown when none matches.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HdparmModelCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HdparmModelCmd.class);

	private String[] mArgs = new String[0];

	/**
	 * parse searches for these labels case-sensitively, although the shell grep ignores case.
	 */
	private static final String MODEL = "Model Number:";
	private static final String MODEL_SMART = "Device Model:";

	public HdparmModelCmd() {
		super();
	}

	@Override
	public void setArgument(String... aArgs) {
		mArgs = aArgs;
	}

	@Override
	public String getCommand() {

		if (0 == mArgs.length) {
			throw new SysInfoRuntimeException("No arguments is provided.");
		}

		StringBuilder sb = new StringBuilder();

		// With argument "sda" every branch reads /dev/sda; only the first argument is used, and it
		// is inserted into the shell text unquoted.
		sb.append("if [ -n \"$(hdparm -I /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Model Number:\")\" ] ; ");

		sb.append("then hdparm -I /dev/");
		sb.append(mArgs[0]);
		sb.append(" 2>&1 | grep -i \"Model Number\" ; ");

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
		// LANG=C runs the tools in the C locale, so their labels come out in English and match the
		// grep patterns and the MODEL constants.
		String[] snCmd = { "/bin/sh", "-c", "LANG=C " + getCommand() };
		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {

		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		String result = "";

		// Null content, and output with neither label such as the Unknown fallback, both give "".
		if (null == aContent) {
			return result;
		}

		if (-1 == aContent.indexOf(MODEL) && -1 == aContent.indexOf(MODEL_SMART)) {
			return result;
		}

		// Model Number wins when both labels appear; the result is everything after the first
		// occurrence of the label, trimmed, so "Device Model:   ABC 123\n" gives "ABC 123".
		if (-1 == aContent.indexOf(MODEL)) {
			result = aContent.substring(aContent.indexOf(MODEL_SMART) + MODEL_SMART.length()).trim();
		} else {
			result = aContent.substring(aContent.indexOf(MODEL) + MODEL.length()).trim();
		}

		return result;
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
	public Object parse(String aContent, IParseStrategy aStrategy) {
		return null;
	}
}
