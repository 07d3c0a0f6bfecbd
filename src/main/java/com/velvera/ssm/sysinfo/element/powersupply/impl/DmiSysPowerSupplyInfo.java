/*
 * Builds system power supply records from dmidecode output. The constructor runs dmidecode once
 * and keeps the text, and getRecords hands that text to execute, which turns every DMI type 39
 * entry into one fixed-order row. Entries whose Name fails SensorNameUtil.isDeviceAvailable are
 * left out. A parsing exception is logged instead of thrown, so callers get whatever rows were
 * built before it.
 */
package com.velvera.ssm.sysinfo.element.powersupply.impl;

import com.velvera.ssm.common.health.SensorNameUtil;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.powersupply.SysPowerSupplyEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implementation extends from {@link AbstractSysPowerSupplyInfo}. <br>
 * The execution of the implementation uses the command: {@code dmidecode}.
 * 
 */
public class DmiSysPowerSupplyInfo extends AbstractSysPowerSupplyInfo implements ICommandParser {

    private static Logger logger = LoggerFactory.getLogger(DmiSysPowerSupplyInfo.class);

    // the content returned by {@code dmidecode}
    private String mDmiContent = null;

    /**
     * @see DmiSysPowerSupplyInfo
     */
    public DmiSysPowerSupplyInfo() {
        super();
        // The output is kept only when it is non-empty and does not contain "command not found";
        // otherwise mDmiContent stays null, and every later getRecords call returns an empty
        // result without running the command again.
        String _content = CommandShell.execute("dmidecode");
        if (!_content.equals("") && -1 == _content.indexOf("command not found")) {
            mDmiContent = _content;
        }
    }

    /**
     * Parses the {@code dmidecode} content captured at construction time to obtain the system power supply information.
     * 
     * @return the system power supply records.
     */
    public String[][] getRecords() {
        return execute(mDmiContent);
    }

    public String[][] execute(String aContent) {
        List<String[]> _result = new LinkedList<String[]>();
        if (null == aContent) {
            return returnResult(_result);
        }

        // The loop body runs exactly once, because every path ends in break; the loop exists so
        // that break can leave early when there are no type 39 entries and still reach the shared
        // return.
        while (true) {
            try {
                DMITypeInfo _dmi = new DMITypeInfo(aContent);
                String[] _records = _dmi.getDMITypeInfoString(39); // type 39 is System Power Supply

                if (null == _records || 0 == _records.length) {
                    break;
                }

                for (int i = 0; i < _records.length; i++) {
                    String _name = _dmi.getValue(_records[i], "Name");
                    // An entry is skipped when its Name is judged unavailable, so the row count
                    // can be lower than the number of type 39 entries.
                    if (!SensorNameUtil.isDeviceAvailable(_name)) {
                        continue;
                    }

                    String _strOutputPowerCapacity = _dmi.getValue(_records[i], SysPowerSupplyEnum.MAX_POWER_CAPACITY);

                    // Consumers read the row by position, so this order must stay fixed; the last
                    // two entries are constants and are not read from the DMI entry.
                    String[] _values = {_dmi.getValue(_records[i], SysPowerSupplyEnum.UNIT_GROUP), _dmi.getValue(_records[i], SysPowerSupplyEnum.LOCATION), _name, _dmi.getValue(_records[i], SysPowerSupplyEnum.MANUFACTURER), _dmi.getValue(_records[i], SysPowerSupplyEnum.SERIAL_NUMBER), _dmi.getValue(_records[i], "Asset Tag"), _dmi.getValue(_records[i], SysPowerSupplyEnum.MODEL_PART_NUMBER), _dmi.getValue(_records[i], "Revision"), _strOutputPowerCapacity, _dmi.getValue(_records[i], SysPowerSupplyEnum.CHARACTERISTICS), _dmi.getValue(_records[i], SysPowerSupplyEnum.INPUT_VOLTAGE_PROBE_HANDLE), _dmi.getValue(_records[i], SysPowerSupplyEnum.COOLING_DEVICE_HANDLE), _dmi.getValue(_records[i], SysPowerSupplyEnum.INPUT_CURRENT_PROBE_HANDLE), "", "0" };
                    combineResult(_result, _values);
                }
            } catch (Exception ex) {
                logger.error("Fails to get system power supply via dmidecode.", ex);
            }
            break;
        }

        return returnResult(_result);
    }

    public String getCommand() {
        return "dmidecode";
    }

    public String getDescription() {
        return "system power supply(dmidecode) parser on Linux(RehHat and Suse) platform";
    }

}
