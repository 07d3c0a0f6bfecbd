/*
 * Lists pointing devices on Linux. The OS type is looked up once in a static initializer.
 * getRecords reads the X11 config file if one exists and returns nothing when that text is empty
 * or no OS type was found. For SUSE and RHEL the config text serves only as that gate: rows come
 * from the OS console's getHwInfo text, parsed by executeOnSuse or executeOnRHEL. Other types
 * parse the config file with execute. Every row has six strings.
 */
package com.velvera.ssm.sysinfo.element.pointingdevice.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;
import com.velvera.ssm.sysinfo.element.operatingsystem.impl.OperatingSystem;
import com.velvera.ssm.sysinfo.element.pointingdevice.IPointingDeviceConsole;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxPointingDeviceInfo extends AbstractPointingDeviceInfo
		implements ICommandParser
{
	private Logger logger = LoggerFactory.getLogger(LinuxPointingDeviceInfo.class);

	private static OSTypeEnum mOsType = null;

	/**
	 * Runs once at class load; if the default factory's first os element is null, mOsType stays
	 * null and getRecords always returns an empty array.
	 */
	static
	{
		IElement element = OSPlatform.getDefaultSysInfoFactory().getObject(
				SysInfoNameEnum.os).getFirst();

		if (null != element)
		{
			OperatingSystem os = (OperatingSystem) element;
			mOsType = os.getType();
		}
	}

	public LinuxPointingDeviceInfo()
	{
		super();
	}

	public String[][] getRecords()
	{
		String[][] result = new String[0][];

		String[] cmd = {
				"/bin/sh",
				"-c",
				"if [ -f /etc/X11/XF86Config ] ; then cat /etc/X11/XF86Config ; elif [ -f /etc/X11/xorg.conf ] ; then cat /etc/X11/xorg.conf ; fi" };

		String strAllPDevices = CommandShell.execute(cmd);

		if (null == strAllPDevices || strAllPDevices.equals("") || null == mOsType)
			return result;

		IPointingDeviceConsole os = mOsType.getPointingDeviceConsole();

		// SUSE and RHEL use the config text only for the emptiness check above.
		switch (mOsType)
		{
		case SUSE:
			result = executeOnSuse(os.getHwInfo());
			break;

		case RHEL:
			result = executeOnRHEL(os.getHwInfo());
			break;

		default:
			result = execute(strAllPDevices);
			break;
		}

		return result;
	}

	public String[][] executeOnSuse(String aContent)
	{
		List<String[]> result = new ArrayList<String[]>();

		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String[] values = null;
		Map<String, String> fields = null;

		String line = "";

		Pattern p = null;

		final String index1 = "PS/2 Mouse";
		final String index2 = "USB Mouse";
		String keyword = null;
		while (st.hasMoreTokens())
		{
			line = st.nextToken();

			// A loop, not an if, because the inner scan stops after reading the next device header
			// into line, so that header is handled here without fetching another token.
			while (line.indexOf(index1) != -1 || line.indexOf(index2) != -1)
			{
				if (line.indexOf(index1) != -1)
				{
					keyword = index1;
				}
				else if (line.indexOf(index2) != -1)
				{
					keyword = index2;
				}

				fields = new HashMap<String, String>();

				// The two lines after the header are dropped; the second is only tested by the
				// loop condition, never split, and a header among the last two lines makes
				// nextToken throw NoSuchElementException.
				line = st.nextToken().trim();
				line = st.nextToken().trim();

				while (st.hasMoreTokens() && null != line && !line.equals("")
						&& line.indexOf(index1) == -1 && line.indexOf(index2) == -1)
				{
					line = st.nextToken().trim();
					p = Pattern.compile(":");
					String[] items = p.split(line);

					// Only lines splitting into exactly two parts on ':' become fields, so
					// "Driver: a: b" is ignored.
					if (items.length == 2)
					{
						fields.put(items[0].trim(), items[1].trim());
					}
				}

				// "Device File" must have been found for this device; a missing "Model" or "Vendor"
				// gives "".
				String model = fields.containsKey("Model") ? fields.get("Model").replace("\"", "") : "";
				String device = model + "(" + fields.get("Device File") + ")";

				String vendor = fields.containsKey("Vendor") ? fields.get("Vendor") : "";
				// Keeps only the text between the first and last double quote, e.g. 0x0001 "Foo"
				// gives Foo; a vendor without quotes gives "".
				vendor = (-1 == vendor.indexOf("\"")) ? ""
						: vendor.substring(vendor.indexOf("\"") + 1,
								vendor.lastIndexOf("\""));

				values = new String[] { model, device, keyword, vendor, "", "" };
				combineResult(result, values);
			}
		}

		logger.debug("{} pointing device found.", result.size());
		return result.toArray(new String[result.size()][]);
	}

	public String[][] executeOnRHEL(String aContent)
	{
		List<String[]> result = new ArrayList<String[]>();

		String model = null;
		String device = null;
		String[] values = null;
		String line = null;

		// No rows when the text is null, has no colon, or has neither " as " nor " on ".
		if (null == aContent)
			return result.toArray(new String[result.size()][]);

		if (-1 == aContent.indexOf(":"))
			return result.toArray(new String[result.size()][]);

		if (-1 == aContent.indexOf(" as ") && -1 == aContent.indexOf(" on "))
			return result.toArray(new String[result.size()][]);

		StringTokenizer st = new StringTokenizer(aContent, "\n");
		while (st.hasMoreTokens())
		{
			line = st.nextToken();
			if (-1 != line.indexOf(" as "))
			{
				// Model lies between the first colon and the last " as ": "input: ImPS/2 Mouse as
				// /devices/x" gives model "ImPS/2 Mouse" and device "ImPS/2 Mouse(/devices/x)".
				model = line.substring(line.indexOf(":") + 1, line.lastIndexOf(" as "))
						.trim();
				device = model + "("
						+ line.substring(line.indexOf(" as ") + 4).trim() + ")";
			}
			else if (-1 != line.indexOf(" on ") && -1 != line.indexOf("input"))
			{
				// Text before "input" is cut first, so the colon found next is the one after it;
				// lines without "input" are not parsed here.
				line = line.substring(line.indexOf("input"));
				model = line.substring(line.indexOf(":") + 1, line.lastIndexOf(" on "))
						.trim();
				device = model + "("
						+ line.substring(line.indexOf(" on ") + 4).trim() + ")";
			}
			else
			{
				// A line with neither marker names no device.
				continue;
			}

			values = new String[] { model, device, "", "", "", "" };
			combineResult(result, values);
		}

		logger.debug("{} pointing device found.", result.size());
		return result.toArray(new String[result.size()][]);
	}

	/**
	 * Yields at most one row: the identifier from the first line that contains "Mouse" and matches
	 * the pattern below, with quotes removed.
	 */
	public String[][] execute(String aContent)
	{
		List<String[]> result = new ArrayList<String[]>();

		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String[] values = null;

		String line = "";
		String pid = "";

		while (st.hasMoreTokens())
		{
			line = st.nextToken();
			if (line.indexOf("Mouse") == -1)
				continue;

			// Group 2 is the first run of non-whitespace after "Identifier", so "Identifier "USB
			// Mouse"" gives "USB after the opening quote is stripped, i.e. USB.
			Pattern p = Pattern.compile("Identifier([\\s]*)([\\S]*)");
			Matcher m = p.matcher(line);

			if (m.find())
			{
				pid = m.group(2).replace("\"", "");
				break;
			}
		}

		values = new String[] { pid, "", "", "", "", "" };

		// No line matched, so no row is added.
		if (!pid.equals(""))
			combineResult(result, values);

		logger.debug("{} pointing device found.", result.size());
		return result.toArray(new String[result.size()][]);
	}

	public String getCommand()
	{
		return "if [ -f /etc/X11/XF86Config ] ; then cat /etc/X11/XF86Config ; elif [ -f /etc/X11/xorg.conf ] ; then cat /etc/X11/xorg.conf ; fi";
	}

	public String getDescription()
	{
		return "PointingDevice parser on Linux(RehHat and Suse) platform";
	}
}
