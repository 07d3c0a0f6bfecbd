/*
 * Parses /proc/cpuinfo into one record per "processor" stanza, and each record interleaves the
 * names from getDisplayFields() with the matching values. getRecords runs the cat command and
 * returns an empty array when the output is null or empty, or when parsing throws.
 */
package com.velvera.ssm.sysinfo.element.processor.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class LinuxCPUInfo extends AbstractProcessor implements ICommandParser {

	public String[][] getRecords() {
		String[][] result = {};
		try {
			String[] cmd = { "/bin/sh", "-c", "cat /proc/cpuinfo" };
			String strAllCPUs = CommandShell.execute(cmd);
			if (null == strAllCPUs || strAllCPUs.equals("")) {
				return result;
			}
			result = execute(strAllCPUs);
		} catch (Exception e) {
			return result;
		}
		return result;
	}
		
	@Override
	public String[][] execute(String aContent) {		 
		List<String[]> result = new ArrayList<String[]>();
		List<String> record = null;
		// StringTokenizer drops empty tokens, so blank lines never reach the loop, and a stanza
		// ends only at the next "processor" line or the end of input.
		StringTokenizer st = new StringTokenizer(aContent, "\n");
		String[] values = null;
		Map<String, String> fields = null;
		String line = "";
		Pattern p = null;
		while (st.hasMoreTokens()) {
			line = st.nextToken();
			// The inner loop stops on the next "processor" line, so this while re-enters for that
			// stanza without reading another token.
			while (line.trim().startsWith("processor")) {
				fields = new HashMap<String, String>();
				line = line.substring(line.indexOf(":") + 1).trim();
				// Text after the colon becomes the Name, so "processor : 0" gives "cpu0", which
				// later fills the ProcessorId slot.
				fields.put("Name", "cpu" + line);
				while (st.hasMoreTokens() && line != null && !line.equals("") && !line.startsWith("processor")) {
					line = st.nextToken().trim();
					p = Pattern.compile(":");
					// Only lines that split into exactly two items are kept: "power management:"
					// yields one item and a value containing a colon yields three, so both are
					// dropped.
					String[] items = p.split(line);
					if (items.length == 2)
						fields.put(items[0].trim(), items[1].trim());
				}
				// A missing vendor_id or cache size line makes the helpers below throw
				// NullPointerException, which getRecords turns into an empty array.
				values = new String[] {
						// {Name, Description, CurrentVoltage, Version,
						// VoltageCaps, ProcessorId, Manufacturer,
						// Speed, MaxSpeed, L1CacheSize, L1CacheSpeed,
						// L2CacheExtSize, L3CacheExtSize,
						// NumberOfCoresCapacity, NumberOfCoresEnabled,
						// ThreadCount}
						fields.get("model name"),
						getDescription(fields.get("vendor_id"), fields.get("cpu family"), fields.get("model"), fields.get("stepping")),
						"",
						getVersion( fields.get("vendor_id"), fields.get("model"), fields.get("stepping")),
						"",
						fields.get("Name"),
						fields.get("vendor_id"), 
						fields.get("cpu MHz"),
						"", "", "", getL2Cache(fields.get("cache size")), "", "", "", "", "", "0" };

				if (values != null) {
					record = new ArrayList<String>();		
					// values[j] is read for each display field, so getDisplayFields() must return
					// no more than the eighteen entries in values.
					String[] displayFields = getDisplayFields();
					for (int j = 0; j < displayFields.length; j++) {
						record.add(displayFields[j]);
						record.add(values[j]);
					}
					result.add(record.toArray(new String[record.size()]));
				}
			}
		}
		return result.toArray(new String[result.size()][]);
	}

	@Override
	public String getCommand() {
		return "cat /proc/cpuinfo";
	}

	@Override
	public String getDescription() {
		return "Processor parser on Linux(RehHat and Suse) platform";
	}
	private String getDescription(String vendor, String family, String model, String stepping) {
		if (vendor.toLowerCase(Locale.ENGLISH).indexOf("intel") != -1) {
			return "cpu family " + family + " Model " + model + " Stepping " + stepping;
		} else
			return "";
	}

	private String getVersion(String vendor, String model, String stepping) {
		if (vendor.toLowerCase(Locale.ENGLISH).indexOf("intel") != -1) {
			return "Model " + model + ", Stepping " + stepping;
		} else
			return "";
	}

	private String getL2Cache(String size) {
		if (size.toLowerCase(Locale.ENGLISH).indexOf("kb") != -1) {
			// Keeps the text before the unit, so "1024 KB" yields "1024"; a size without "kb" in
			// any case gives an empty string.
			return size.substring(0, size.toLowerCase(Locale.ENGLISH).indexOf("kb")).trim();
		} else
			return "";

	}
}
