package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindNetDeviceNameCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(FindNetDeviceNameCmd.class);
	
	private String[] mArgs = new String[0];

	@Override
	public void setArgument(String... aArgs) {
		this.mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		// Only an empty or null array is rejected here, but mArgs[1] is also read below, so
		// callers must pass at least two arguments.
		if (null == mArgs || 0 == mArgs.length)
			throw new SysInfoRuntimeException("No arguments is provided.");

		// short slot ids (7 characters) lack the "0000:" domain prefix
		String slot = mArgs[1]; 
		StringBuffer condition = new StringBuffer();
		// The second argument's length only picks the prefix: a 7-character value such as
		// "05:00.0" gets "0000:" prepended, while a longer one such as "0000:05:00.0" does not.
		// The path segment itself comes from $ARG1$.
		condition.append((slot.length() == 7) ?"/sys/bus/pci/devices/0000:":"/sys/bus/pci/devices/");
		condition.append("$ARG1$");
		condition.append("/net/*/address");
		StringBuffer thenStmt = new StringBuffer();
		thenStmt.append((slot.length() == 7) ?"ls /sys/bus/pci/devices/0000:":"ls /sys/bus/pci/devices/");
		thenStmt.append("$ARG1$");
		thenStmt.append("/net/*/address");
		StringBuffer elseStmt = new StringBuffer();
		elseStmt.append((slot.length() == 7) ?"ls /sys/bus/pci/devices/0000:":"ls /sys/bus/pci/devices/");
		elseStmt.append("$ARG1$");
		// Same as the then branch except for the "net:*" glob.
		elseStmt.append("/net:*/address");
		
		
		String cmd = CommandShell.getIfFileEmptyThenElseStmt(condition.toString(), 
				thenStmt.toString(), elseStmt.toString());
		
		// Macros are replaced after the whole statement is assembled, so all three branches get
		// the same value.
		cmd = MacroUtil.replaceArgumentMacros(cmd, mArgs);
		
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
		String[] snCmd = new String [] {"/bin/sh", "-c", getCommand()};
		
		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);
		if (null == aContent) return null;
		
		if (-1 != aContent.indexOf("No such file")) return null;
		
		// Output without a "0000:" domain prefix is treated as no result.
		int fromIdx = aContent.indexOf("0000:");
		if (-1 == fromIdx) return null;
		
		// For "/sys/bus/pci/devices/0000:05:00.0/net/ens1f0/address", indexOf("/net")+5 skips
		// "/net/" and the cut stops at "/address", giving "ens1f0". A "net:" path is cut the same
		// way. A missing "/address" makes substring throw, which ends in null. With several
		// interfaces, only the first one listed is returned.
		try {
			//	/sys/bus/pci/devices/0000:05:00.0/net/ens1f0/address
			//	ls /sys/bus/pci/devices/0000:05:00.0/net:*/address
			String name = aContent.substring(aContent.indexOf("/net")+5, aContent.indexOf("/address"));
			return name;
		} catch (Exception e) {}
		
		return null;
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		// Any non-null strategy throws; null falls back to plain parsing.
		if (null == aStrategy) return parse(aContent);
		
		throw new UnhandledException("Not supported.");
	}
	
	
}
