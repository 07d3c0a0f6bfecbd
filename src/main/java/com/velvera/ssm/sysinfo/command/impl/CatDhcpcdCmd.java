package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.common.MacroUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;
import com.velvera.ssm.sysinfo.element.networkadapter.impl.NetworkAdapter;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.SysInfoUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that reads the dhcpcd info file of an interface and retrieves the
 * assigned information.
 * 
 */
public class CatDhcpcdCmd implements ICommand {

	/** The logger */
	private static Logger logger = LoggerFactory.getLogger(CatDhcpcdCmd.class);

	/** Arguments */
	private String[] mArgs;

	/**
	 * Initializes the instance with default values and setting.
	 */
	public CatDhcpcdCmd() {
		mArgs = new String[0];
	}

	/**
	 * Sets argument to the command.
	 * 
	 * @param aArgs
	 *            the arguments
	 */
	public void setArgument(String... aArgs) {
		mArgs = aArgs;
	}

	/**
	 * The $ARG1$ placeholder is filled from mArgs by MacroUtil, so the argument is an interface
	 * name that becomes part of the file name.
	 */
	public String getCommand() {
		String stmt = "cat /var/lib/dhcpcd/dhcpcd-$ARG1$.info";

		if ((null == mArgs) || (0 == mArgs.length)) {
			throw new SysInfoRuntimeException("No arguments is provided.");
		}
		return MacroUtil.replaceArgumentMacros(stmt, mArgs);
	}

	/**
	 * Add the command to the composite.
	 * 
	 * @param aCommand
	 *            the command to add
	 * @return never returns; this implementation always throws an
	 *         UnhandledException.
	 */
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	/**
	 * Remove the command from the composite.
	 * 
	 * @param aCommand
	 *            the command to remove
	 * @return never returns; this implementation always throws an
	 *         UnhandledException.
	 */
	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	/**
	 * Unlike the block commands, no LANG=C prefix is added here.
	 */
	public String execute() {
		String[] cmd = { "/bin/sh", "-c", getCommand() };
		return CommandShell.execute(cmd);
	}

	public Object parse(String aContent) {
		// Logging calls getCommand, so parse throws when no argument has been set.
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		// Null content yields an adapter with nothing set, not null.
		NetworkAdapter adapter = new NetworkAdapter();
		if (null == aContent) {
			return adapter;
		}

		// The file holds KEY='value' lines. Quotes become spaces and are trimmed, so
		// INTERFACE='eth0' gives "eth0", and any inner quote stays as a space. Each getValue
		// result is dereferenced, so a null for a missing key would throw NullPointerException.
		adapter.setName(SysInfoUtil.getValue(aContent, "INTERFACE", '=').replace('\'', ' ').trim());
		adapter.setDefaultIpGateway(SysInfoUtil.getValue(aContent, "GATEWAYS", '=').replace('\'', ' ').trim());
		adapter.setDhcpServer(SysInfoUtil.getValue(aContent, "DHCPSID", '=').replace('\'', ' ').trim());
		return adapter;
	}

	/**
	 * Return the parsed object.
	 * 
	 * @param aContent
	 *            the content to parse
	 * @param aStrategy
	 *            the parse strategy
	 * @return a network adapter object.
	 */
	public Object parse(String aContent, IParseStrategy aStrategy) {
		if (null == aStrategy) {
			return parse(aContent);
		}

		throw new UnhandledException("Not supported.");
	}

}
