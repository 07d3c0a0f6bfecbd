/*
 * Reads video controller properties on Windows from Win32_VideoController through the platform's
 * IWindowsElement, asking for sixteen property names in a fixed order. postHandle then rewrites
 * column 11 of every returned record from one timestamp pattern to another. Without a Windows
 * element, no query runs and getRecords returns an empty array.
 */
package com.velvera.ssm.sysinfo.element.videocontroller.impl;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.videocontroller.VideoControllerEnum;

public class WindowsVideoControllerInfo extends AbstractVideoControllerInfo
{

    private IWindowsElement mElementImpl = null;

    public WindowsVideoControllerInfo()
    {
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName()
    {
        return "Win32_VideoController";
    }

    /**
     * Sixteen names; DESCRIPTION appears at both position 0 and position 1.
     */
    private String[] getFields()
    {
        String[] fields =
        { VideoControllerEnum.DESCRIPTION.getName(),
                VideoControllerEnum.DESCRIPTION.getName(),
                VideoControllerEnum.ADAPTER_DAC_TYPE.getName(),
                VideoControllerEnum.VIDEO_PROCESSOR.getName(),
                VideoControllerEnum.DRIVERS.getName(),
                VideoControllerEnum.DRIVER_DATE.getName(),
                VideoControllerEnum.DRIVER_VERSION.getName(),
                VideoControllerEnum.INF_FILENAME.getName(),
                VideoControllerEnum.INF_SECTION.getName(),
                VideoControllerEnum.ADAPTER_RAM.getName(),
                VideoControllerEnum.BITS_PER_PIXEL.getName(),
                VideoControllerEnum.REFREST_RATE.getName(),
                VideoControllerEnum.MAX_REFRESH_RATE.getName(),
                VideoControllerEnum.MIN_REFRESH_RATE.getName(),
                VideoControllerEnum.MONOCHROME.getName(),
                VideoControllerEnum.VIDEO_MODE.getName() };

        return fields;
    }

    public String[][] getRecords()
    {
        if (null == mElementImpl)
        {
            return new String[0][];
        }

        String[][] records = mElementImpl.getRecords(getFields(),
                                                     getDisplayFields(),
                                                     getClassName());

        return postHandle(records);
    }

    /**
     * Edits the given array in place and returns that same array. Every record must have at least
     * twelve columns, or indexing column 11 throws.
     */
    private String[][] postHandle(String[][] aRecords)
    {
        // Reformat the WMI timestamp in column 11 of each record
        int i = 0;
        String newDateString = "";
        // The counter i advances with the for-each loop, so aRecords[i] is always the current
        // record.
        for (String[] record : aRecords)
        {
            newDateString = DateUtil.changeDateFormat(
                                             record[11],
                                             "yyyyMMddHHmmss.SSSSS",
                                             "yyyy-MM-dd HH:mm:ss.SS");
            aRecords[i][11] = newDateString;
            i++;
        }

        return aRecords;
    }

}
