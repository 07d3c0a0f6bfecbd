/*
 * Reads System Configuration Options from dmidecode output on Linux. The constructor runs
 * dmidecode once and keeps the text. getRecords passes that text to execute, which parses the DMI
 * type 12 section with DMITypeInfo and builds at most one single-value record.
 */
package com.velvera.ssm.sysinfo.element.syscfgopt.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.syscfgopt.SysCfgOptionEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiSysCfgOptionInfo extends AbstractSysCfgOptionInfo implements ICommandParser {
    private static Logger logger = LoggerFactory.getLogger(DmiSysCfgOptionInfo.class);
    /**
     * Stays null when dmidecode printed nothing or reported "command not found"; execute then
     * returns an empty result.
     */
    private String mDmiContent = null;

    public DmiSysCfgOptionInfo() {
        String content = CommandShell.execute("dmidecode");
        if (!content.equals("") && -1 == content.indexOf("command not found")) {
            mDmiContent = content;
        }
    }

    public String[][] getRecords() {
        return execute(mDmiContent);
    }

    /**
    * Parsing for the System Configuration Options records.
    */
    @Override
    public String[][] execute(String aContent) {
        List<String[]> result = new LinkedList<String[]>();
        if (null == aContent) {
            return returnResult(result);
        }

        try {
            DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
            // Only the first type 12 block, at index 0, is read, and any further blocks are
            // ignored.
            String[] dmiType12 = dmiInfo.getDMITypeInfoString(12);
            if (null == dmiType12 || 0 == dmiType12.length) {
                return returnResult(result);
            }

            String[] values = { 
                    dmiInfo.getValue(dmiType12[0], SysCfgOptionEnum.OPTION_1) 
                    };
    
            combineResult(result, values);
        } catch (Exception e) {
            logger.error("Fails to get System Cfg Options via dmidecode.", e);
        }
        
        return returnResult(result);
    }

    @Override
    public String getCommand() {
        return "dmidecode";
    }

    @Override
    public String getDescription() {
        return "Oem Strings(dmidecode) parser on Linux(RehHat and Suse) platform";
    }

}
