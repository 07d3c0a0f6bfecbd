/*
 * Reads /proc/meminfo through /bin/sh and turns it into a single logical-memory row. getRecords
 * feeds the command output to execute. execute calls getParsedMemoryUsage to pull the MemTotal,
 * MemFree, SwapTotal, SwapFree and PageTables values in kB. getVirtualMemorySize then sums
 * physical and swap figures. The physical capacity in the row comes from the platform's physical
 * memory element rather than from MemTotal.
 */
package com.velvera.ssm.sysinfo.element.logicalmemory.impl;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.physicalmemory.IPhysicalMemoryInfo;
import com.velvera.ssm.sysinfo.util.CommandShell;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxLogicalMemoryInfo extends AbstractLogicalMemoryInfo implements ICommandParser
{
    private Logger logger = LoggerFactory.getLogger(LinuxLogicalMemoryInfo.class);

    public String[][] getRecords()
    {
        String[][] result  = new String[0][];

        // Any exception from the shell call or the parsing is swallowed, so callers see an empty
        // array instead of an error.
        try
        {
            String[] cmd = {"/bin/sh", "-c", "cat /proc/meminfo"};
            String strLogicalMem = CommandShell.execute(cmd);
            result = execute(strLogicalMem);
        }
        catch (Exception e)
        {
        }

        return result;
    }

    @Override
    public String[][] execute(String aContent)
    {
        List<String[]> result = new LinkedList<>();

        LogicalMemory mu = getParsedMemoryUsage(aContent);
        // The cast assumes the default factory returns an IPhysicalMemoryInfo for
        // SysInfoNameEnum.memory. Inside getRecords, a failure here also ends as an empty result.
        IPhysicalMemoryInfo memInfo = (IPhysicalMemoryInfo) OSPlatform.getDefaultSysInfoFactory ().getObject(SysInfoNameEnum.memory);
        // Row order is: physical capacity, total virtual, free virtual, total swap (as page file
        // space), then free physical. Exactly one row is built per call.
        String[] values =
        {
            memInfo.getTotalCapacity().toPlainString(), mu.getTotalVirtualMemory(), mu.getAvailableVirtualMemory(),
            mu.getTotalPageFileSpace(), mu.getAvailablePhysicalMemory()
        };

        combineResult(result, values);

        logger.debug("{} logical memory found.", result.size());

        return result.toArray(new String[result.size()][]);
    }

    private LogicalMemory getParsedMemoryUsage(String aContent)
    {
        // Splits on newlines, so each token is one meminfo line, trimmed before matching.
        StringTokenizer st = new StringTokenizer(aContent, "\n");
        LogicalMemory lm = new LogicalMemory();

        // Labels absent from the input leave these empty. An empty value makes the matching
        // virtual-memory sum empty too.
        String strTotalPhysical = "";
        String strFreePhysical = "";
        String strPageTables = "";
        String strTotalSwap = "";
        String strFreeSwap = "";

        while (st.hasMoreTokens())
        {
            String strTemp = st.nextToken().trim();
            // Drops everything from the last "kB" onward, so "MemTotal:   16384 kB" becomes
            // "MemTotal:   16384 ".
            strTemp = -1 == strTemp.lastIndexOf("kB")
                    ? strTemp
                    : strTemp.substring(0, strTemp.lastIndexOf("kB"));
            // The else-if chain lets one line fill at most one field. If a label appears twice,
            // the later line wins.
            if (-1 != strTemp.indexOf("MemTotal:"))
            {
                // Keeps the trimmed text after the label, for example "16384".
                strTotalPhysical = strTemp.substring(strTemp.indexOf("MemTotal:") + "MemTotal:".length()).trim();
            }
            else if (-1 != strTemp.indexOf("MemFree:"))
            {
                strFreePhysical = strTemp.substring(strTemp.indexOf("MemFree:") + "MemFree:".length()).trim();
            }
            else if (-1 != strTemp.indexOf("SwapTotal:"))
            {
                strTotalSwap = strTemp.substring(strTemp.indexOf("SwapTotal:") + "SwapTotal:".length()).trim();
            }
            else if (-1 != strTemp.indexOf("SwapFree:"))
            {
                strFreeSwap = strTemp.substring(strTemp.indexOf("SwapFree:") + "SwapFree:".length()).trim();
            }
            else if (-1 != strTemp.indexOf("PageTables:"))
            {
                strPageTables = strTemp.substring(strTemp.indexOf("PageTables:") + "PageTables:".length()).trim();
            }
        }

        // get virtual memory
        String strTotalVirtualMemorySize = getVirtualMemorySize(strTotalPhysical, strTotalSwap);
        // Free and total figures are each physical plus swap, still in kB. With MemTotal 16384 and
        // SwapTotal 8192, the total virtual value is "24576".
        String strFreeVirtualMemorySize = getVirtualMemorySize(strFreePhysical, strFreeSwap);

        // set result
        lm.setAvailablePhysicalMemory(strFreePhysical);
        lm.setAvailableVirtualMemory(strFreeVirtualMemorySize);
        // The page file space is set from the total swap figure.
        lm.setTotalPageFileSpace(strTotalSwap);
        lm.setTotalVirtualMemory(strTotalVirtualMemorySize);
        // execute does not read this value; it takes capacity from the memory element instead.
        lm.setTotalPhysicalMemory(strTotalPhysical);

        return lm;
    }

    private static String getVirtualMemorySize(String aPhysical, String aSwap)
    {
        String result = "";

        try
        {
            // BigDecimal throws on empty or non-numeric text. The catch below then returns an
            // empty string instead of a sum.
            BigDecimal decimal1 = new BigDecimal(aPhysical);
            BigDecimal decimal2 = new BigDecimal(aSwap);

            decimal1 = decimal1.add(decimal2);

            result = decimal1.toPlainString();

        }
        catch (Exception e)
        {
            // do nothing
        }

        return result;
    }

    @Override
    public String getCommand() {
        // Same meminfo read that getRecords issues through /bin/sh -c.
        return "cat /proc/meminfo";
    }

    @Override
    public String getDescription() {
        return "LogicalMemoryConfiguration parser on Linux(RehHat and Suse) platform";
    }
}
