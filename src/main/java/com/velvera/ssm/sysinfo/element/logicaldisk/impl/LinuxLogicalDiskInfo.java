/*
 * Builds logical-disk rows on Linux from the output of a CompositeDfCmd. getRecords runs the
 * command and passes any non-empty output to execute. execute lets the same command parse that
 * output into one flat list of cells. It then cuts the list into groups of
 * CompositeDfCmd.CMD_RESULT_COUNT cells and turns each group into a nine-slot row for
 * combineResult.
 */
package com.velvera.ssm.sysinfo.element.logicaldisk.impl;

import com.velvera.ssm.common.Converter;
import com.velvera.ssm.sysinfo.command.ICommand;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.command.impl.CompositeDfCmd;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxLogicalDiskInfo extends AbstractLogicalDiskInfo implements ICommandParser
{
    private Logger logger = LoggerFactory.getLogger(LinuxLogicalDiskInfo.class);

    private ICommand mCompositeDfCmd = new CompositeDfCmd();

    public String[][] getRecords()
    {
        String[][] result = new String[0][];
        String strLogicalDisk = mCompositeDfCmd.execute();
        // Null or empty command output returns an empty array, so the parser is never called with
        // nothing to read.
        if (null == strLogicalDisk  || strLogicalDisk.equals(""))
        {
            return result;
        }

        result = execute(strLogicalDisk);

        return result;
    }

    @Override
    public String[][] execute(String aContent)
    {
        List<String[]> result = new LinkedList<>();

        @SuppressWarnings("unchecked")
        List<String> cells =  (List<String>)mCompositeDfCmd.parse(aContent);

        // each record spans 7 parsed cells
        int cnt = 0;
        // If the cell count is not an exact multiple of the group size, no rows are produced at
        // all, not just the incomplete last group.
        if (cells.size() % CompositeDfCmd.CMD_RESULT_COUNT == 0){
            int recordCount = cells.size() / CompositeDfCmd.CMD_RESULT_COUNT;
            for (;cnt < recordCount; cnt++)
            {
                // Cell 0 fills the first two slots, cell 1 fills slot 4, and cells 2 and 4 go
                // through Converter.toBytes into slots 5 and 6. The group's other cells are not
                // read, and the remaining slots stay empty strings.
                String[] values =
                        {
                                cells.get(0 + CompositeDfCmd.CMD_RESULT_COUNT * cnt), cells.get(0 + CompositeDfCmd.CMD_RESULT_COUNT * cnt), "", "",
                                cells.get(1 + CompositeDfCmd.CMD_RESULT_COUNT * cnt), Converter.toBytes(cells.get(2 + CompositeDfCmd.CMD_RESULT_COUNT * cnt)) + "", Converter.toBytes(cells.get(4 + CompositeDfCmd.CMD_RESULT_COUNT * cnt)) + "",
                                "", ""
                        };

                combineResult(result, values);
            }
        }

        logger.debug("{} logical disk found.", result.size());

        return result.toArray(new String[result.size()][]);

    }

    @Override
    public String getCommand() {
        // Captures the output of lsblk -l, df -T and swapon -s in shell variables and echoes them
        // as one text, joined by runs of '=' as separators.
        return "lsblk=`lsblk -l`;df=`df -T`;swapon=`swapon -s`;echo \"$lsblk==========$df==========$swapon\";";
    }

    @Override
    public String getDescription() {
        return "LogicalDisk parser on Linux(RehHat and Suse) platform";
    }
}
