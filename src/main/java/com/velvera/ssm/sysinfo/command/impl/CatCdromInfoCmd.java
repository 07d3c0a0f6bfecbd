/*
 * Lists CD-ROM device paths from /proc/sys/dev/cdrom/info. execute runs the cat through /bin/sh -c
 * and returns null if that throws; parse turns the output, null included, into a list of /dev
 * paths, and the strategy variant accepts only a null strategy.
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
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command that returns the CD ROM information.
 * 
 * <p>
 * The /proc/sys/dev/cdrom/info contains lines such as:
 * 
 * <pre>
 * drive name:	sr0
 * drive speed:	2
 * </pre>
 *
 */
public class CatCdromInfoCmd implements ICommand {

	/** The logger. */
	private static Logger logger = LoggerFactory.getLogger(CatCdromInfoCmd.class);

	@Override
	public String getCommand() {
		return "cat /proc/sys/dev/cdrom/info";
	}

	@Override
	public void setArgument(String... aArgs) {
		// Do nothing
	}

	@Override
	public String execute() {
		String result = null;
		try {
			String[] cmd = { "/bin/sh", "-c", getCommand() };
			result = CommandShell.execute(cmd);
		} catch (Exception e) {
			logger.warn("Fails to execute command to get cdrom information.", e);
		}
		return result;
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
	public Object parse(String aContent) {
		logger.debug("cmd = {}", getCommand());
		logger.debug("content = {}", aContent);

		// This list is returned only for null or blank content.
		List<String> disks = new LinkedList<>();
		if (null == aContent) {
			return disks;
		}

		if (aContent.trim().isEmpty()) {
			return disks;
		}

		aContent = aContent.trim();
		StringTokenizer st = new StringTokenizer(aContent, "\n");
		List<String> nameList = new ArrayList<>();
		String line = "";
		// Only the first line containing "drive name" is used; if there is no such line the result
		// is an empty list.
		while (st.hasMoreTokens()) {
			line = st.nextToken();
			if (line.indexOf("drive name") != -1) {
				// Text after the first colon is taken; for the javadoc sample "drive name:\tsr0"
				// this gives "sr0" and so [/dev/sr0].
				line = line.substring(line.indexOf(":") + 1).trim();
				// There may be two drives "sr0 sr1"
				// sr0 sr1 -> [sr0,sr1] -> [/dev/sr0,/dev/sr1]
				String[] names = line.split("\\s+");
				nameList = Arrays.stream(names).filter(s -> (!s.trim().isEmpty()))
						.map(s -> String.join("", "/dev/", s.trim())).collect(Collectors.toList());
				break;
			}
		}

		// A fresh ArrayList is returned rather than the collected list.
		return new ArrayList<>(nameList);
	}

	@Override
	public Object parse(String aContent, IParseStrategy aStrategy) {
		if (null == aStrategy) {
			return parse(aContent);
		}
		throw new UnhandledException("Not supported.");
	}

}
