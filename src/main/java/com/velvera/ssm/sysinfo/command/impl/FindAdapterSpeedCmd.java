/*
 * Builds a shell command that asks ethtool for one network adapter's link speed, runs it, and
 * pulls the speed text out of the output. The adapter name comes from setArgument, and getCommand
 * throws without it. Both execute and parse call getCommand, so setArgument must come first. parse
 * returns the text after "Speed: ", or null for missing output, a "No such file" error, a missing
 * "Speed" label or an "Unknown" speed.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindAdapterSpeedCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(FindAdapterSpeedCmd.class);

	/**
	 * Starts as an empty array so that getCommand throws SysInfoRuntimeException, not a
	 * NullPointerException, if no argument was set; a null passed to setArgument hits the same
	 * check.
	 */
	private String[] mArgs = new String[0];

	@Override
	public void setArgument(String... aArgs) {
		this.mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		if (null == mArgs || 0 == mArgs.length)
			throw new SysInfoRuntimeException("No arguments is provided.");
		
		StringBuilder sb = new StringBuilder();
		sb.append("if [ -n 'ethtool "); 
		// Only the first argument is used, and it is placed as-is in both the test and the then
		// branch.
		sb.append(mArgs[0]);
		sb.append(" | grep Speed' ] ; ");
		sb.append("then ethtool ");
		sb.append(mArgs[0]);
		sb.append(" | grep Speed ; ");
		sb.append("else echo Unknown ; fi");
		
		return sb.toString();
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
		// Runs through /bin/sh -c so the shell interprets the pipe and the if/fi.
		String[] snCmd = new String [] {"/bin/sh", "-c", getCommand()};
		
		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		// getCommand is called here only for logging, but it still throws when no argument is set,
		// even if the content is valid.
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		if (null == aContent) return null;
		
		if (-1 != aContent.indexOf("No such file")) return null;
		
		// For "\tSpeed: 1000Mb/s\n", speedIdx is 1, and skipping the 7 characters of "Speed: "
		// gives "1000Mb/s\n"; the trailing newline is not trimmed.
		int speedIdx = aContent.indexOf("Speed");
		
		// ethtool eth1 | grep Speed;
		// Speed: 1000Mb/s
		// Speed: Unknown!
		// ethtool cannot get speed
		
		if (-1 == speedIdx) return null;
		
		// "Unknown" anywhere in the output gives null, e.g. "Speed: Unknown!".
		if (-1 != aContent.indexOf("Unknown")) return null;
		
		// Non Unknown Speed
		//Speed: 1000Mb/s
		// "Speed: " is 7 characters, the speed value follows it
		try {
			// For Ethtool
			return aContent.substring(speedIdx + 7, aContent.length());
		} catch (Exception e) {}
		
		return null;
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		// Only a null strategy is accepted and falls back to plain parsing; any other strategy
		// throws.
		if (null == aStrategy) return parse(aContent);
		throw new UnhandledException("Not supported.");
	}

}
