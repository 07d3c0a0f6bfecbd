/*
 * Lists system slots from dmidecode output. The constructor captures dmidecode's text, and
 * getRecords passes it to execute. execute turns each DMI type 9 block into one fourteen-value row
 * holding a generated slot name, designation, ID and type, with empty strings in the remaining
 * positions.
 */
package com.velvera.ssm.sysinfo.element.systemslot.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

public class DmiSystemSlotInfo extends AbstractSystemSlotInfo implements ICommandParser {
    /**
     * Null when dmidecode output was empty or contained "command not found"; execute then returns
     * no records.
     */
    private String mDmiContent = null;

    public DmiSystemSlotInfo() {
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

        DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
        String[] dmiItem9 = dmiInfo.getDMITypeInfoString(9);
        // Counter for the generated names, so blocks are named "System Slot 0", "System Slot 1"
        // and so on, in the order dmidecode lists them.
        int num = 0;
    
        for (int i = 0; i < dmiItem9.length; i++) {
            String[] values = {
                    "System Slot " + Integer.toString(num++),
                    dmiInfo.getValue(dmiItem9[i], "Designation"),
                    "System Slot",
                    "", "",
                    dmiInfo.getValue(dmiItem9[i], "ID"),
                    "", "", "", 
                    "", "", "",
                    dmiInfo.getValue(dmiItem9[i], "Type"),
                    ""
                };
            
            combineResult(result, values);
        }

        return result.toArray(new String[result.size()][]);
    }

    @Override
    public String getCommand() {
        return "dmidecode";
    }

    @Override
    public String getDescription() {
        return "SystemSlot(dmidecode) parser on Linux(RehHat and Suse) platform";
    }

    public String[][] getRecords() {
        return execute(mDmiContent);
    }

}
