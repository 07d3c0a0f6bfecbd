/*
 * Reads logical-memory figures from the Win32_OperatingSystem class through the platform's Windows
 * element, then widens the result in postHandle. When no Windows element is available, or no
 * records come back, an empty array is returned. Each record gains two trailing slots: the FREE_PM
 * display name and an empty string. Slot 1 of every record is set to the total capacity reported
 * by the physical memory element.
 */
package com.velvera.ssm.sysinfo.element.logicalmemory.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.logicalmemory.LogicalMemoryEnum;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;

public class WindowsLogicalMemoryInfo extends AbstractLogicalMemoryInfo
{
    private IWindowsElement mElementImpl = null;

    public WindowsLogicalMemoryInfo()
    {
        // May be null, in which case getRecords returns an empty array without querying.
        mElementImpl = OSPlatform.getWindowsElement();
    }

    private String getClassName()
    {
        return "Win32_OperatingSystem";
    }

    private String[] getFields()
    {
        return new String[]{
                LogicalMemoryEnum.TOTAL_VISIBLE.getName(),
                LogicalMemoryEnum.TOTAL_VM_SIZE.getName(), LogicalMemoryEnum.FREE_VM.getName(),
                LogicalMemoryEnum.SIZE_IN_PAGE.getName()
        };
    }

    public String[][] getRecords()
    {
        if (null == mElementImpl)
        {
            return new String[0][];
        }

        // The requested fields, the parent's display fields and the class name are passed
        // together; the element returns one string array per record.
        String[][] recordSet = mElementImpl.getRecords(getFields(), getDisplayFields(), getClassName());

        int col = recordSet.length;
        if (0 == col)
        {
            return recordSet;
        }

        return postHandle(recordSet);
    }

    private String[][] postHandle(String[][] aRecordSet)
    {
        if (0 == aRecordSet.length)
        {
            return aRecordSet;
        }

        int col = aRecordSet.length;
        int row = aRecordSet[0].length;
        // Each new record is two slots longer than the original. Only the first original record's
        // values are copied over.
        String[][] newRecordSet = new String[col][row + 2];

        System.arraycopy(aRecordSet[0], 0, newRecordSet[0],
                0, aRecordSet[0].length);

        IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory ().getObject(SysInfoNameEnum.memory);
        for (int i = 0; i < col; i++)
        {
            // Overwrites slot 1, including the value copied into the first record, with the
            // capacity as plain text.
            newRecordSet[i][1] = memInfo.getTotalCapacity().toPlainString();
            newRecordSet[i][row] = LogicalMemoryEnum.FREE_PM.getDisplayName();
            newRecordSet[i][row + 1] = "";
        }

        return newRecordSet;
    }
}
