/*
 * Builds the Apache Commons CLI option sets for the system information viewer. getOptions2 defines
 * the four switches that SysInfoMain parses (help, element type, record index and filter), and its
 * -e help text lists every SysInfoNameEnum constant by short name and name. getOptions builds a
 * separate set with one option per element category, each with a short and a long name and each
 * taking an argument.
 */
package com.velvera.ssm.sysinfo.cli;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Menu Helper Utilities for CLI usage
 */
public class MenuHelper {

	/**
	 * Generate the options for CLI.
	 * 
	 * @return Options
	 */
	public static Options getOptions2() {

		// The three-argument addOption makes a short-only option, and the boolean says whether a
		// value follows, so -h is the only bare flag.
		Options opts = new Options();

		opts.addOption("h", false, "Print help for SystemInfoViewer");
		// The element list is rebuilt from SysInfoNameEnum at each call, so new constants appear
		// in the help text with no change here.
		opts.addOption("e", true, "The Element type to view" + getAllElementType());
		opts.addOption("n", true, "(Option) The Nth record to view");
		// The value is expected as field=value pairs; SysInfoMain splits it on commas and then on
		// '='.
		opts.addOption("f", true, "(Option) Filter citeria [field=value]");

		return opts;
	}

	/**
	 * Produces the parenthesised list appended to the -e description, one constant per line, in
	 * enum declaration order.
	 */
	private static String getAllElementType() {
		StringBuilder sb = new StringBuilder();

		sb.append("(Available element types are:");
		// values() returns constants in declaration order; each adds a newline then short/name, so
		// a constant with short name x and name Y adds "\nx/Y".
		for (SysInfoNameEnum item : SysInfoNameEnum.values()) {
			sb.append("\n");
			sb.append(item.getShortName());
			sb.append("/");
			sb.append(item.getName());
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Generate the options for CLI.
	 * 
	 * @return Options
	 */
	public static Options getOptions() {

		// Each Option takes a short name, a long name, whether a value follows, and a description;
		// all short names here differ, and every option expects a value.
		Option opt0 = new Option("a", "account", true, "Account information");
		Option opt1 = new Option("b", "baseboard", true, "Baseboard information");
		Option opt2 = new Option("B", "bios", true, "BIOS information");
		Option opt3 = new Option("c", "cdrom", true, "CDROM information");
		Option opt4 = new Option("ch", "chassis", true, "Chassis information");
		Option opt5 = new Option("cs", "computersystem", true, "Computer System information");
		Option opt6 = new Option("d", "disk", true, "Disk Drive information");
		Option opt7 = new Option("f", "floppy", true, "Floppy Drive information");
		Option opt8 = new Option("k", "keyboard", true, "Keyboard information");
		Option opt9 = new Option("ld", "logicaldisk", true, "Logical Disk information");
		Option opt10 = new Option("m", "memory", true, "Memory information");
		Option opt11 = new Option("lm", "logicalmemory", true, "logical memory information");
		Option opt12 = new Option("dm", "monitor", true, "Desktop Monitor information");
		Option opt13 = new Option("n", "network", true, "Network information");
		Option opt14 = new Option("o", "os", true, "OS information");
		Option opt15 = new Option("P", "processor", true, "Processer information");
		Option opt16 = new Option("p", "process", true, "Process information");
		Option opt17 = new Option("pc", "portconnector", true, "Port Connector information");
		Option opt18 = new Option("pd", "pointingdevice", true, "Pointing Device information");
		Option opt19 = new Option("pp", "parallelport", true, "Parallel Port information");
		Option opt20 = new Option("pr", "printer", true, "Printer information");
		Option opt21 = new Option("s", "service", true, "Service information");
		Option opt22 = new Option("sh", "share", true, "Share information");
		Option opt23 = new Option("sp", "serialport", true, "Serial Port information");
		Option opt24 = new Option("ss", "systemslot", true, "System Slot information");
		Option opt25 = new Option("CS", "summary", true, "System Summary information");
		Option opt26 = new Option("tz", "timezone", true, "Time Zone information");
		Option opt27 = new Option("vc", "videocontroller", true, "Video Controller information");
		Option opt28 = new Option("bl", "bioslog", true, "BIOS Event Logs");
		Option opt30 = new Option("i", "ipmi", true, "IPMI information");
		Option opt31 = new Option("sa", "storageAdapter", true, "Storage Adapter information");
		Option opt32 = new Option("sv", "storageVD", true, "Storage VD information");
		Option opt33 = new Option("spd", "storagePD", true, "Storage PD information");
		Option opt34 = new Option("cmd", "StartupCmd", true, "Startup command");
		Option opt35 = new Option("fru", "fru", true, "FRU information");

		// Commons CLI's Options stores options by short name, so adding one whose short name is
		// already present replaces the earlier entry; the names above are all distinct.
		Options options = new Options();
		options.addOption(opt0);
		options.addOption(opt1);
		options.addOption(opt2);
		options.addOption(opt3);
		options.addOption(opt4);
		options.addOption(opt5);
		options.addOption(opt6);
		options.addOption(opt7);
		options.addOption(opt8);
		options.addOption(opt9);
		options.addOption(opt10);
		options.addOption(opt11);
		options.addOption(opt12);
		options.addOption(opt13);
		options.addOption(opt14);
		options.addOption(opt15);
		options.addOption(opt16);
		options.addOption(opt17);
		options.addOption(opt18);
		options.addOption(opt19);
		options.addOption(opt20);
		options.addOption(opt21);
		options.addOption(opt22);
		options.addOption(opt23);
		options.addOption(opt24);
		options.addOption(opt25);
		options.addOption(opt26);
		options.addOption(opt27);
		options.addOption(opt28);
		options.addOption(opt30);
		options.addOption(opt31);
		options.addOption(opt32);
		options.addOption(opt33);
		options.addOption(opt34);
		options.addOption(opt35);

		return options;
	}
}
