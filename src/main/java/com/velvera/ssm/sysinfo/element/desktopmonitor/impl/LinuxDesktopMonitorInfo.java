/*
 * Reads the X server configuration file and turns its first Monitor section into a desktop monitor
 * record. getRecords runs a shell script that prints the first existing of the two configuration
 * files, then hands the text to execute. execute cuts out the section and scans it line by line
 * for the identifier, vendor and model values. getCommand returns the same script text that
 * getRecords embeds, so the two must be changed together.
 */
package com.velvera.ssm.sysinfo.element.desktopmonitor.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Linux version of desktop monitor information.
 * 
 */
public class LinuxDesktopMonitorInfo extends
		AbstractDesktopMonitorInfo implements ICommandParser {
	private static Logger logger = LoggerFactory
			.getLogger(LinuxDesktopMonitorInfo.class);

	public String[][] getRecords() {
		String[][] result = new String[0][];
		// The elif means at most one file is printed: XF86Config wins when both exist, and when
		// neither exists the output is empty.
		String[] cmd = { "/bin/sh", "-c",
				"if [ -f /etc/X11/XF86Config ] ; then cat /etc/X11/XF86Config ; elif [ -f /etc/X11/xorg.conf ] ; then cat /etc/X11/xorg.conf ; fi" };
		String strAllMonitors = CommandShell.execute(cmd);

		// Empty or null output gives a zero-length array without calling execute.
		if (null == strAllMonitors || strAllMonitors.equals("")) {
			return result;
		}

		result = execute(strAllMonitors);
		logger.debug("{} desktop monitor found.", result.length);
		return result;
	}

	@Override
	public String[][] execute(String aContent) {
		List<String[]> result = new LinkedList<String[]>();

		// Only the first Monitor section is parsed, and it runs up to the first EndSection after
		// it, so any later Monitor sections are ignored.
		int sIdx = aContent.indexOf("Section \"Monitor\"");
		int eIdx = aContent.indexOf("EndSection", sIdx);
		String section = null;
		if (sIdx == -1) {
			return returnResult(result);
		} else {
			section = aContent.substring(sIdx, eIdx);
		}

		StringTokenizer st = new StringTokenizer(section, "\n");
		String line = "";
		String pid = "";
		String pVendor = "";
		String pDescription = "";
		Pattern p;
		Matcher m;

		while (st.hasMoreTokens()) {
			line = st.nextToken();

			if (line.indexOf("Identifier") != -1) {
				p = Pattern.compile("Identifier([\\s]*)([\\S]*)");
				m = p.matcher(line);
				if (m.find()) {
					// For the line Identifier "Monitor0", group 2 is "Monitor0" with its quotes,
					// which replace strips to Monitor0.
					pid = m.group(2).replace("\"", "");

				}
			}
			if (line.indexOf("VendorName") != -1) {
				p = Pattern.compile("VendorName([\\s]* )\"([\\D]*)\"");
				m = p.matcher(line);
				if (m.find()) {
					pVendor = m.group(2).replace("\"", "");
				}
			}
			if (line.indexOf("ModelName") != -1) {
				p = Pattern.compile("ModelName([\\s]* )\"([^\"]*)\"");
				m = p.matcher(line);
				if (m.find()) {
					pDescription = m.group(2).replace("\"", "");
				}
			}

		}

		// The field order is identifier, then model as the description, then an empty third field,
		// then vendor. Each value stays an empty string when its key line is absent from the
		// section.
		String[] values = { pid, pDescription, "", pVendor };
		combineResult(result, values);

		return returnResult(result);
	}

	@Override
	public String getCommand() {
		return "if [ -f /etc/X11/XF86Config ] ; then cat /etc/X11/XF86Config ; elif [ -f /etc/X11/xorg.conf ] ; then cat /etc/X11/xorg.conf ; fi";
	}

	@Override
	public String getDescription() {
		return "DesktopMonitor parser on Linux(RehHat and Suse) platform";
	}
}
