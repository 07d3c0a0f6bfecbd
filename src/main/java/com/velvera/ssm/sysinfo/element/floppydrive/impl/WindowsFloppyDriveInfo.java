package com.velvera.ssm.sysinfo.element.floppydrive.impl;

import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.operatingsystem.OperatingSystemEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsFloppyDriveInfo extends AbstractFloppyDriveInfo
{

    private IWindowsElement mElementImpl = null;

    private static Logger logger = LoggerFactory
	    .getLogger(WindowsFloppyDriveInfo.class);

    public WindowsFloppyDriveInfo()
    {
	mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName()
    {
	return "Win32_FloppyDrive";
    }

    private String[] getFields()
    {
	return new String[]
	{
		"Name",
		"Description",
		"Manufacturer" };
    }

    public String[][] getRecords()
    {
	// No Windows element is available, so the result is an empty array.
	if (null == mElementImpl)
	{
	    return new String[0][];
	}

	try
	{
	    // Only versions below 6.4 query Win32_FloppyDrive. Only the major and minor parts are
	    // compared; a version string that cannot be parsed throws here and ends in the empty result below.
	    if (parseMajorMinor(getWindowsVersion()) < 6.4)
	    {
		return mElementImpl.getRecords(getFields(), getDisplayFields(),
			getClassName());
	    }

	} catch (Exception e)
	{
	    // parse windows version fail, return empty list
	    logger.debug("Get Windows version fail: {}", e.getMessage());
	}

	return new String[0][];

    }

    private String getWindowsVersion()
    {
	String[][] recordSet = mElementImpl.getRecords(new String[]
	{ OperatingSystemEnum.VERSION.getName() }, new String[]
	{ OperatingSystemEnum.VERSION.getDisplayName() }, "Win32_OperatingSystem");

	// Takes the first row, second column. An empty record set throws, and getRecords catches that
	// and returns an empty array.
	return recordSet[0][1];
    }

    private static float parseMajorMinor(String version)
    {
	String[] parts = version.trim().split("\\.");
	String majorMinor = parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
	return Float.parseFloat(majorMinor);
    }

}
