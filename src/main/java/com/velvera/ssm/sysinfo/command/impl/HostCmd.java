/*
 * Reports the machine's host name by running a fixed shell line through CommandShell and returning
 * its output unchanged. Arguments are ignored, and add, remove and parsing with a non-null
 * strategy throw UnhandledException.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HostCmd.class);

	public HostCmd() {
		super();
	}

	@Override
	public void setArgument(String... aArgs) {
	}

	@Override
	public String getCommand() {
		// The -e test checks whether a path named like the host name exists relative to the
		// working directory; if it does, unknown is printed instead of the name.
		return "if [ ! -e $(hostname) ] ; then echo $(hostname) ; else echo unknown; fi";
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
		if (null == aStrategy) {
			return parse(aContent);
		} else {
			throw new UnhandledException("Not supported.");
		}
	}
}
