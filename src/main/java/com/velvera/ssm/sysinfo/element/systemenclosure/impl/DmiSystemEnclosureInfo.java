/*
 * Builds a system enclosure (chassis) record from dmidecode output. The constructor captures
 * dmidecode's text once, and getRecords passes it to execute. execute uses DMITypeInfo to read the
 * first DMI type 3 block into one fixed-order row of eleven values. getLockStatus turns the lock
 * value into a TRUE/FALSE flag.
 */
package com.velvera.ssm.sysinfo.element.systemenclosure.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.systemenclosure.SystemEnclosureEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiSystemEnclosureInfo extends AbstractSystemEnclosureInfo implements ICommandParser {
    private static Logger logger = LoggerFactory.getLogger(DmiSystemEnclosureInfo.class);
    /**
     * Null when dmidecode gave empty output or "command not found"; execute then yields no
     * records.
     */
    private String mDmiContent = null;

    public DmiSystemEnclosureInfo() {
        String content = CommandShell.execute("dmidecode");
        if (!content.equals("") && -1 == content.indexOf("command not found")) {
            mDmiContent = content;
        }
    }

    @Override
    public String[][] execute(String aContent) {
        List<String[]> result = new LinkedList<String[]>();
        if (null == aContent) {
            return returnResult(result);
        }

        try {
            DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
            String[] dmiItem3 = dmiInfo.getDMITypeInfoString(3);
            if (null == dmiItem3 || 0 == dmiItem3.length) {
                return returnResult(result);
            }
    
            // The order is fixed: a constant caption, version, manufacturer, lock flag, two empty
            // placeholders, serial number, asset tag, boot-up state, type and OEM information.
            // Only the first type 3 block is used.
            String[] values = { 
            		"System Enclosure", 
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.VERSION),
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.MANUFACTURER),
                    getLockStatus(dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.LOCK)),
                    "", "", 
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.SERIAL_NO),
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.ASSET_TAG),
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.BOOTUP_STATE),
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.TYPE),
                    dmiInfo.getValue(dmiItem3[0], SystemEnclosureEnum.OEM_INFO)
                };
    
            combineResult(result, values);
        } catch (Exception e) {
            logger.error("Fails to get chassis via dmidecode.", e);
        }
        
        return returnResult(result);
    }

    /**
     * A case-sensitive substring test: "Not Present" gives "FALSE", while "Present" or any other
     * text without "Not" gives "TRUE".
     */
    private String getLockStatus(String aValue) {
        return (aValue.indexOf("Not") != -1) ? "FALSE" : "TRUE";
    }

    @Override
    public String getCommand() {
        return "dmidecode";
    }

    @Override
    public String getDescription() {
        return "SystemEnclosure(dmidecode) parser on Linux(RehHat and Suse) platform";
    }

    public String[][] getRecords() {
        return execute(mDmiContent);
    }

}
