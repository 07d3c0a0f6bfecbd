/*
 * Counts login sessions by piping who into wc -l through CommandShell. The count comes back as the
 * command's text, not as a number, since parse only logs the content and returns it. Arguments are
 * ignored, and add, remove and a non-null parse strategy throw UnhandledException.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginUserCountCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(LoginUserCountCmd.class);

	public LoginUserCountCmd() {
		super();
	}

	@Override
	public void setArgument(String... aArgs) {
	}

	@Override
	public String getCommand() {
		// wc -l counts one line for each entry who prints, so a user logged in twice is counted
		// twice.
		return "who | wc -l";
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
