/*
 * Fetches the running kernel release with uname -r through CommandShell and hands back the output
 * text as it is; parse only logs it. Arguments are ignored, and add, remove and parsing with a
 * non-null strategy throw UnhandledException.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KernelVersionCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(KernelVersionCmd.class);

	public KernelVersionCmd() {
		super();
	}

	@Override
	public void setArgument(String... aArgs) {
	}

	@Override
	public String getCommand() {
		return "uname -r";
	}

	@Override
	public String execute() {
		String[] snCmd = { "/bin/sh", "-c", getCommand() };
		return CommandShell.execute(snCmd);
	}

	@Override
	public String parse(String aContent) {

		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		return aContent;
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
		// A null strategy falls back to the plain parse, so callers may pass null to get the raw
		// output.
		if (null == aStrategy) {
			return parse(aContent);
		} else {
			throw new UnhandledException("Not supported.");
		}
	}
}
