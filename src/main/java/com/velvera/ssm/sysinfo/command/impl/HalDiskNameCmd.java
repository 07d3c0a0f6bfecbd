/*
 * Queries HAL for storage devices and builds a list from the block.device lines. The output is
 * split into lines. A line containing an apostrophe is replaced by the text between its first and
 * last apostrophe, and a line without one is kept unchanged. Empty, missing or "not installed"
 * output gives an empty list, and anything up to a HAL bug notice is discarded first.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.IParseStrategy;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HalDiskNameCmd implements ICommand {

	private static Logger logger = LoggerFactory.getLogger(HalDiskNameCmd.class);
	
	/**
	 * The output up to and including this text is dropped before splitting.
	 */
	private static final String BUG_MESSAGE = "This is a bug in the application.";
	
	@Override
	public String getCommand() {
		return "hal-device | grep -C 10 storage.bus | grep block.device";
	}

	@Override
	public String execute() {
		String result = null;
		try {
			String[] cmd = new String [] {"/bin/sh", "-c", getCommand()};
			// A failure is printed and leaves result null, which parse turns into an empty list.
			result = CommandShell.executeIgnoreWarn(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);
		
		List<String> disks = new LinkedList<String>();
		
		if (null == aContent) return disks;
		
		if (-1 != aContent.indexOf("is currently not installed.")) return disks;
		
		int idx = aContent.indexOf(BUG_MESSAGE);
		if (-1 != idx) {
			// Keeps only what follows the notice, so lines printed before it never become entries.
			aContent = aContent.substring(idx + BUG_MESSAGE.length());
		}
		
		String halDeviceString = aContent.trim();
		if (halDeviceString.isEmpty()) return disks;
		
		// Splits on "\n" only, so a "\r" from CRLF output stays at the end of each entry.
		String[] names = halDeviceString.split("[\n]");
		int i = -1;
		String diskName = null;
		for(String name : names){
			/* Disk names like "SATA 2.5-inch SSD 3MG 3108(12G 9L-16I plus CVPM)"
			 *  and "SIMLA ST2000NM0022-1BD15 1501SMCI"  which includes "12" or "96" 
			*/
			++i;
			if (-1 != name.indexOf("'")){
	            
				// For a line like "  block.device = '/dev/sda'  (string)", the quoted text
				// "/dev/sda" replaces the whole line.
				diskName = name.substring(name.indexOf("'")+1, name.lastIndexOf("'"));
				// The pattern matches names ending in six characters that alternate non-digit and
				// digit, starting with a non-digit. For example, "ab1c2d3" matches and has its
				// last two characters cut, giving "ab1c2".
				if (diskName.matches(".*[\\D][\\d][\\D][\\d][\\D][\\d]")) { //Regular Expression
					names[i] = diskName.substring(0, diskName.length()-2);
				}
				else names[i] = diskName;
			}
		}
		// Copied into an ArrayList so callers get a resizable list, not the fixed-size array view.
		List<String> allList = new ArrayList<>(Arrays.asList(names));
		return allList;
		
	}

	@Override
	public boolean add(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	@Override
	public boolean remove(ICommand aCommand) {
		throw new UnhandledException("Not supported.");
	}

	/**
	 * No arguments are used; the command is fixed.
	 */
	@Override
	public void setArgument(String... aArgs) {
		
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		if (null == aStrategy) return parse(aContent);
		throw new UnhandledException("Not supported.");
		
	}
	
}
