/*
 * Command-line entry point that parses -h, -e, -n and -f, resolves the element type to a
 * SysInfoNameEnum constant, fetches its records and prints them through CliFormater. Record
 * selection has a fixed precedence: an -n index list wins over an -f filter, and each falls back
 * to all records. Both enums get their Guice modules in the static initializer, which runs when
 * the class loads and so before main.
 */
package com.velvera.ssm.sysinfo.cli;

import com.google.inject.Module;
import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.sysinfo.core.impl.SD5InjectModule;
import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SysInfoMain {

	static {
		SysInfoNameEnum.inject(new Module[] { SD5InjectModule.get() });
		OSTypeEnum.inject(new Module[] { SD5InjectModule.get() });
	}

	/**
	 * Prints the records of the requested element type.
	 * 
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		HelpFormatter formatter = new HelpFormatter();

		Options opts = MenuHelper.getOptions2();

		try {
			BasicParser parser = new BasicParser();
			CommandLine cl = parser.parse(opts, args);

			// With no arguments or with -h, help is printed and the process exits with status 1; a
			// parse error exits with 2.
			if (args.length >= 1 && !cl.hasOption('h')) {
				// ================== e
				String typeLine = cl.getOptionValue("e");
				SysInfoNameEnum device = args2Enum(typeLine);

				// A missing or unknown -e prints help but still reaches exit(0) below.
				if ((device == null) || (typeLine == null)) {
					formatter.printHelp("system", opts);
				} else {
					// ================== n
					String indexLine = cl.getOptionValue("n");

					// ================== f
					String criteriaLine = cl.getOptionValue("f");

					// Only a warning is printed here; records are still fetched.
					if (IpmiUtil.isKcsReady() == false) {
						System.out.println("KCS is not initialized!");
					}

					SysInfoMain main = new SysInfoMain();
					String[][] data = main.getRecord(device, indexLine, criteriaLine);
					CliFormater.display(data);
				}
			} else {
				formatter.printHelp("system", opts);
				System.exit(1);
			}
			System.exit(0);
		} catch (ParseException pe) {
			formatter.printHelp("system", opts);
			System.exit(2);
		}

	}

	/**
	 * For -n, "all" or "*" selects everything, otherwise "1,x,3" yields indexes [1,3], and a list
	 * with no parsable number falls back to all records. For -f, "name=a,b=c" yields {name=a,
	 * b=c}, and an empty map also falls back to all.
	 */
	public String[][] getRecord(SysInfoNameEnum aDevice, String indexLine, String criteriaLine) {
		String[][] data = new String[0][];
		if (indexLine != null) {
			if (indexLine.equals("all") || indexLine.equals("*")) {
				data = delegate(aDevice, null, null);
			} else {
				Integer[] idxes = cmd2IdxInt(indexLine);

				if (idxes.length != 0) {
					data = delegate(aDevice, idxes, null);
				} else {
					// This covers if there is no integer options.
					data = delegate(aDevice, null, null);
				}
			}

		} else if (criteriaLine != null) {
			Map<String, String> filterMap = cmd2filterMap(criteriaLine);
			// This covers if there is no filter options.
			if (!filterMap.keySet().isEmpty()) {
				data = delegate(aDevice, null, filterMap);
			} else {
				data = delegate(aDevice, null, null);
			}
		} else {
			data = delegate(aDevice, null, null);
		}

		return data;
	}

	/**
	 * Entries are not trimmed, so "1, 2" yields only [1] because Integer.parseInt rejects " 2";
	 * unparsable entries are dropped silently.
	 */
	private static Integer[] cmd2IdxInt(String aIdxStr) {
		int idx = -1;
		Pattern p = Pattern.compile(",");
		String[] items = p.split(aIdxStr);
		List<Integer> idxList = new ArrayList<Integer>();

		for (String item : items) {
			try {
				idx = Integer.parseInt(item);
				idxList.add(idx);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		return idxList.toArray(new Integer[idxList.size()]);
	}

	/**
	 * Pairs without '=' are skipped, and "k=" splits to one element because Pattern.split drops
	 * trailing empty strings, so it is skipped too; "a=b=c" keeps only a=b, and a repeated key
	 * keeps its last value.
	 */
	private static Map<String, String> cmd2filterMap(String aIdxStr) {
		Pattern outer_p = Pattern.compile(",");
		String[] outter_items = outer_p.split(aIdxStr);
		String[] inner_items = null;
		Map<String, String> filterMap = new HashMap<String, String>();

		for (String item : outter_items) {

			inner_items = Pattern.compile("=").split(item);

			if (inner_items.length >= 2) {
				filterMap.put(inner_items[0].trim(), inner_items[1].trim());
			}
		}

		return filterMap;
	}

	private static SysInfoNameEnum args2Enum(String typeLine) {
		if (typeLine == null) {
			return null;
		}

		try {
			return SysInfoNameEnum.valueOf(typeLine);

		} catch (IllegalArgumentException e) {
			try {
				// Fall back to the short name; unknown names return null.
				return SysInfoNameEnum.valueOf(SysInfoShortnameEnum.valueOf(typeLine).getValue());
			} catch (IllegalArgumentException e1) {
				return null;
			}
		}
	}

	/**
	 * Indexes take priority over the filter map; a device whose getObject is null yields an empty
	 * array without any records call.
	 */
	private String[][] delegate(SysInfoNameEnum aDevice, Integer[] indexes, Map<String, String> filterMap) {
		String[][] data = (String[][]) null;

		if (!(aDevice.getObject() == null)) {
			if (indexes != null) {
				data = aDevice.getObject().getRecords(indexes);
			} else if (filterMap != null) {
				data = aDevice.getObject().getRecords(filterMap);
			} else {
				data = aDevice.getObject().getRecords();
			}
		} else {
			return new String[0][];
		}
		return data;
	}

	/**
	 * Renders each row as "[k=v,...]" plus a newline: {"a","1","b","2"} becomes "[a=1,b=2]", with
	 * no comma after the last pair.
	 */
	public String toString(String[][] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			sb.append("[");
			for (int j = 0; j < data[i].length; j = j + 2) {
				sb.append(data[i][j]);
				sb.append("=");
				sb.append(data[i][j + 1]);
				if (j != data[i].length - 2) {
					sb.append(",");
				}
			}
			sb.append("]");
			sb.append("\n");
		}

		return sb.toString();
	}
}
