/*
 * Runs whoami through /bin/sh and returns the trimmed output as the user name. It is a leaf
 * command, so it ignores arguments and rejects child commands and custom parse strategies.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user the agent runs as.
 */
public class WhoAmICmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(WhoAmICmd.class);

	/**
	 * Ignored, because the command line never changes.
	 */
	@Override
	public void setArgument(String... aArgs) {
	}

	@Override
	public String getCommand() {
		return "whoami";
	}

	@Override
	public String execute() {
		// The command goes to sh -c as one string, so this needs /bin/sh on the host.
		String[] snCmd = { "/bin/sh", "-c", getCommand() };
		return CommandShell.execute(snCmd);
	}

	@Override
	public String parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);
		// Trimming removes the newline that the command prints after the name. null output stays
		// null.
		return (null == aContent) ? null : aContent.trim();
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
		// A null strategy falls back to the built-in trim; any other strategy throws
		// UnhandledException.
		if (null == aStrategy) {
			return parse(aContent);
		} else {
			throw new UnhandledException("Not supported.");
		}
	}
}
