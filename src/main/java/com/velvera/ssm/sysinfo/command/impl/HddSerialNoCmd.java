/*
 * Reads a disk's serial number by trying hdparm -I and then smartctl -i on /dev/<disk>, keeping
 * only the "Serial Number:" line, and echoing "Unknown" when neither tool gives one. parse returns
 * the trimmed text after the first colon. It returns "" when the output is null, has no "Serial
 * Number:" label, or contains "bad".
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HddSerialNoCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HddSerialNoCmd.class);
	
	private static final String SERIAL_NO = "Serial Number:"; 
	
	private String[] mArgs = new String[0];

	@Override
	public void setArgument(String... aArgs) {
		this.mArgs = aArgs;
	}

	@Override
	public String getCommand() {
		// /dev/sta -> Serial Number: VMware_Virtual_IDE_Hard_Drive_00000000000
		// Serial Number: bad;
		//hdparm -I /dev/xvda | grep -is "Serial Number"
		String condition = "-n \"$(hdparm -I /dev/$ARG1$ 2>&1 | grep -i \"Serial Number:\")\"";
		// 2>&1 sends the tool's error text through grep too, so only a matching line can make the
		// test non-empty.
		String thenStmt = "hdparm -I /dev/$ARG1$ 2>&1 | grep -i \"Serial Number:\"";
		String elifCondition = "-n \"$(smartctl -i /dev/$ARG1$ 2>&1 | grep -i \"Serial Number:\")\"";
		String elifThenStmt = "smartctl -i /dev/$ARG1$ 2>&1 | grep -i \"Serial Number:\"";
		String elseStmt = "echo Unknown";
		
		// Checked after the strings are built; the statement itself needs at least one argument
		// for $ARG1$.
		if (null == mArgs || 0 == mArgs.length) throw new SysInfoRuntimeException("No arguments is provided.");
		
		return MacroUtil.replaceArgumentMacros(CommandShell.getIfElseifThenElseStmt(condition, thenStmt, 
				elifCondition, elifThenStmt, elseStmt), mArgs);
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
		String[] snCmd = new String[] { "/bin/sh", "-c", getCommand() };

		return CommandShell.execute(snCmd);
	}

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);
		String result = "";
		if (null == aContent) return result;
		
		// The label is matched regardless of case, as grep -i does, so the "Unknown" fallback
		// returns "".
		if (-1 == aContent.toLowerCase(Locale.ENGLISH).indexOf(SERIAL_NO.toLowerCase(Locale.ENGLISH))) {
			return result;
		}
		
		// Any lowercase "bad" in the output gives "", e.g. "Serial Number: bad", even inside an
		// otherwise valid serial.
		if (-1 != aContent.indexOf("bad")) return result;

		// For "Serial Number:    AB123" this gives "AB123". Only the first colon counts, so any
		// further lines stay in the result.
		return aContent.substring(aContent.indexOf(":") + 1).trim();
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		// Any non-null strategy throws; null falls back to plain parsing.
		if (null == aStrategy) return parse(aContent);
		
		throw new UnhandledException("Not supported.");
	}

}
