/*
 * Lists floppy drives on Linux. getRecords runs the kernel log through a shell filter for " fd"
 * lines, then hands the output to execute. execute walks the words of that text and adds a
 * name/size record for each drive line it matches, using combineResult.
 */
package com.velvera.ssm.sysinfo.element.floppydrive.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a Floppy driver under Linux platform.
 * 
 */
public class LinuxFloppyDriveInfo extends AbstractFloppyDriveInfo implements
	ICommandParser
{

    private static Logger logger = LoggerFactory
	    .getLogger(LinuxFloppyDriveInfo.class);

    public String[][] getRecords()
    {
	String[][] result = new String[0][];

	String[] cmd =
	    { "/bin/sh", "-c", "dmesg | grep \" fd\"" };
	String strFloppyDrives = CommandShell.execute(cmd);

	// Without the kernel's "Floppy drive(s):" line, the output is not parsed and no records are
	// returned.
	if (strFloppyDrives.indexOf("Floppy drive(s):") == -1)
	{
	    return result;
	}

	result = execute(strFloppyDrives);

	logger.debug("{} floppy drive found.", result.length);

	return result;
    }

    public String[][] execute(String aContent)
    {
	List<String[]> result = new LinkedList<String[]>();

	// Spaces, commas and newlines all separate tokens, so a drive line is read as a run of
	// consecutive words.
	StringTokenizer st = new StringTokenizer(aContent, " ,\n");

	while (st.hasMoreTokens())
	{
	    String strFloppy = "";

	    String strName = "";
	    String strSize = "";

	    strFloppy = st.nextToken();

	    // dmesg message is like:
	    // fd0 is an 82077
	    if (strFloppy.indexOf("fd") == 0)
	    {
		strName = strFloppy;

		strFloppy = st.nextToken().trim();
		// Only the pattern "fdN is X" counts. For "fd0 is 1.44M" the name is "fd0" and the size is
		// "1.44M". Any other second word clears the name, so no record is added.
		if (strFloppy.compareTo("is") == 0)
		{
		    strSize = st.nextToken().trim();
		}
		else
		{
		    strName = "";
		}

		if (!strName.equals("") && !strSize.equals(""))
		{
		    String[] values =
			{ strName.trim(), strSize.trim(), "" };
		    combineResult(result, values);
		}

	    } // end if

	} // end while

	return result.toArray(new String[result.size()][]);
    }

    public String getCommand()
    {
	return "dmesg | grep \" fd\"";
    }

    public String getDescription()
    {
	return "Floppy parser on Linux(RehHat and Suse) platform";
    }

}
