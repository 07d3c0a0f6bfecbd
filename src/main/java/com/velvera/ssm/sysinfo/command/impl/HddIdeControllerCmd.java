/*
 * Keeps the parent's execute and parse, which turn the first output line into a controller name,
 * but builds a different shell loop. The loop goes over lspci slot ids of IDE, SATA, SAS, RAID and
 * memory devices and prints the first lspci line for any slot found in the disk's sysfs link.
 */
package com.velvera.ssm.sysinfo.command.impl;

import com.velvera.ssm.sysinfo.core.SysInfoRuntimeException;

public class HddIdeControllerCmd extends HddControllerCmd {

	@Override
	public String getCommand() {
		
		if (0 == mArgs.length) throw new SysInfoRuntimeException("No arguments is provided.");

		StringBuilder sb = new StringBuilder();
		// cut -f1 keeps only the slot id at the start of each lspci line.
		sb.append("for id in $( lspci | grep -e IDE -e SATA -e SAS -e RAID -e memory | cut -d \" \" -f1); ");
		sb.append("do if [ -n \"$(readlink /sys/block/");
		sb.append(mArgs[0]);
		sb.append("/device | grep -is $id)\" ] ; then lspci | grep -i $id | awk 'NR==1'; ");
		sb.append("elif [ -n \"$(readlink /sys/block/");
		sb.append(mArgs[0]);
		// The fallback reads the link of /sys/block/<disk> itself instead of its device entry.
		sb.append(" | grep -is $id)\" ] ; then lspci | grep -i $id | awk 'NR==1'; ");
		// "Unknown" is printed only when no lspci line mentions memory. Several slots can each
		// print a line, and the parent parse uses only the first one.
		sb.append("elif [ -z \"$( lspci | grep memory)\" ] ; then echo Unknown ; fi ;done;");

		return sb.toString();
	}
}
