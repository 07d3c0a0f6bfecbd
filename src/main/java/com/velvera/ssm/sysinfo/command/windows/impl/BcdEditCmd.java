package com.velvera.ssm.sysinfo.command.windows.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Windows implement for BcdEdit command.<br>
 * Bcdedit command is used to check AP is BIOS or UEFI mode.<br>
 * For UEFI mode, the Bcdedit command result will contain "winload.efi" in it.<br>
 * Once the command is executed and is terminated, use parse(String) method to get the AP run time mode.<br>
 */
public class BcdEditCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(BcdEditCmd.class);

	public void setArgument(String ... aArgs) {

	}

	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#getCommand()
	 */
	public String getCommand() {

		// "chcp 437" sets the console code page before bcdedit runs, so bcdedit's text comes back
		// in that code page. "&" runs bcdedit even if chcp fails.
		return "chcp 437 & bcdedit";
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#execute()
	 */
	public String execute() {
		// Both "&" and chcp are cmd.exe syntax, so the command string only works when handed to
		// "cmd /c".
		String[] snCmd = {"cmd", "/c", getCommand()};
		return CommandShell.execute(snCmd);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#parse(java.lang.String)
	 */
	public Object parse(String aContent) {

		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		return parseBcdeditString(aContent);
	}

	/* (non-Javadoc)
	 * @see com.velvera.ssm.sysinfo.command.ICommand#parse(java.lang.String, com.velvera.ssm.sysinfo.command.IParseStrategy)
	 */
	public Object parse(String aContent, IParseStrategy aStrategy) {

		// Only a null strategy is accepted. Any other strategy throws.
		if (null == aStrategy){
			return parse(aContent);
		}

		throw new UnhandledException("Not supported.");
	}

	private String parseBcdeditString(String aContent) {

		if (null == aContent) {
			return " (Unknown)";
		}

		// "winload.efi" is checked first, so output containing both loader names counts as UEFI.
		// Every returned label starts with a space.
		if (aContent.contains("winload.efi")) {

			return " (UEFI boot)";

		} else if (aContent.contains("winload.exe")){

			return " (Legacy BIOS boot)";

		} else {

			return " (Unknown)";
		}
	}
}
