/*
 * Builds one time zone record on Linux from two shell outputs: the zone name parsed by TimezoneCmd
 * and the numeric offset printed by `date +%z`. getRecords first has setTimezoneContents store
 * each value in the inherited content provider, but only for keys not yet set. It then reads both
 * values back, wraps the offset as a GMT label, and passes the pair through combineResult and
 * returnResult.
 */
package com.velvera.ssm.sysinfo.element.timezone.impl;

import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.impl.TimezoneCmd;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxTimeZoneInfo extends AbstractTimeZoneInfo
{
	/**
	 * Content-provider key for the raw `date +%z` output.
	 */
	private static final String TIMEZONE_DESC = "TimezoneDesc";
	/**
	 * Content-provider key for the zone name parsed by TimezoneCmd.
	 */
	private static final String STANDARD_NAME = "StandardName";

    private static Logger logger = LoggerFactory.getLogger(LinuxTimeZoneInfo.class);

    public LinuxTimeZoneInfo()
    {
    }

    public String[][] getRecords()
    {
		List<String[]> result = new LinkedList<String[]>();
		
		setTimezoneContents();

		String[] values =
		{ getStandardName(), getTimeZoneDesc() };

		combineResult(result, values);

		logger.debug("{} time zone found.", result.size());

		return returnResult(result);
    }

   	private void setTimezoneContents()
   	{
		String standardName = "";
		
   		// The command runs only while nothing is stored under the key. A null parse result stores
   		// "" instead, so the key is set either way and the command is not rerun.
   		if(null == getContentProvider(STANDARD_NAME))
   		{	
			ICommand timezoneCmd = new TimezoneCmd();
	   		Object timezone = timezoneCmd.parse(timezoneCmd.execute());
			if(null != timezone)
   				standardName =  (String) timezone;
   			
   				addContentProvider(STANDARD_NAME, standardName);
   		}
   		
   		if(null == getContentProvider(TIMEZONE_DESC))
   		{
   			addContentProvider(TIMEZONE_DESC, CommandShell
   					.execute("date +%z"));
   		}
   	}

   	private String getStandardName()
   	{
		String standardName = (String) getContentProvider(STANDARD_NAME);
			
		return standardName;
   	}

   	private String getTimeZoneDesc()
   	{
		String description = (String) getContentProvider(TIMEZONE_DESC);
		// Example: a stored offset of "+0800" becomes "(GMT+0800)".
		description = "(GMT" + description + ")";
		return description;
   	}

}
