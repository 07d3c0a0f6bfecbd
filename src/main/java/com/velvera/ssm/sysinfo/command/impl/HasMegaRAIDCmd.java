/*
 * Detects a MegaRAID or MegaSAS controller by grepping lspci output for those words. parse returns
 * true when the output has any non-blank text and false otherwise, null included. No arguments are
 * used.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HasMegaRAIDCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HasMegaRAIDCmd.class);
	
	@Override
	public void setArgument(String... aArgs) {
	}
	
	@Override
	public String getCommand() {
		return "lspci | grep -e MegaRAID -e MegaSAS";
	}

	@Override
	public String execute() {
		String[] snCmd = new String [] {"/bin/sh", "-c", getCommand()};
		
		return CommandShell.execute(snCmd);
	}

	/**
	 * Declares Boolean, a narrower return type than the interface's Object, so callers of this
	 * class get a typed flag.
	 */
	@Override
	public Boolean parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		if (null == aContent) return false;
		
		// Output of only whitespace or newlines counts as no controller.
		if (aContent.trim().length() == 0) {
			return false;
		}
		else {
			return true;
		}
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
		// Any non-null strategy throws; null falls back to plain parsing.
		if (null == aStrategy) return parse(aContent);
		throw new UnhandledException("Not supported.");
	}

}
