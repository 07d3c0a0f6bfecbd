/*
 * Lists parallel ports: getRecords runs a shell pipeline that keeps the parport lines of
 * /proc/ioports and passes non-empty output to execute. execute can also take captured text, and
 * turns each line into a three-string row whose first entry is the trimmed text after the first
 * colon.
 */
package com.velvera.ssm.sysinfo.element.parallelport.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxParallelPortInfo extends AbstractParallelPortInfo implements
		ICommandParser
{

	private Logger logger = LoggerFactory.getLogger(LinuxParallelPortInfo.class);

	public LinuxParallelPortInfo()
	{
		super();
	}

	public String[][] getRecords()
	{
		String[][] result = new String[0][];

		String[] cmd = { "/bin/sh", "-c", "cat /proc/ioports | grep parport" };
		String strParallelPort = CommandShell.execute(cmd);

		// Null or empty output, as when no line matches, gives an empty array without parsing.
		if (null == strParallelPort || strParallelPort.equals(""))
			return result;

		result = execute(strParallelPort);
		return result;
	}

	public String[][] execute(String aContent)
	{
		List<String[]> result = new LinkedList<String[]>();

		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String[] values = null;
		String strTemp = null;
		Map<String, String> parports = new HashMap<String, String>();

		while (st.hasMoreTokens())
		{
			strTemp = st.nextToken();
			Pattern p = Pattern.compile(":");
			// Each line must contain a colon; e.g. " 0378-037a : parport0" gives item[1] "
			// parport0" and the row {"parport0", "", ""}.
			String[] item = p.split(strTemp);

			// The map only ever holds the key "Name", so a line is skipped only when its untrimmed
			// text equals the last one added.
			if (!parports.containsValue(item[1]))
			{
				parports.put("Name", item[1]);
				values = new String[] { item[1].trim(), "", "" };
				combineResult(result, values);
			}
		}
		logger.debug("{} parallel port found.", result.size());
		return result.toArray(new String[result.size()][]);
	}

	public String getCommand()
	{
		return "cat /proc/ioports | grep parport";
	}

	public String getDescription()
	{
		return "ParallelPort parser on Linux(RehHat and Suse) platform";
	}

}
