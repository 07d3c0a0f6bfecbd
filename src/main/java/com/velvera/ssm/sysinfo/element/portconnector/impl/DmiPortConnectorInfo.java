package com.velvera.ssm.sysinfo.element.portconnector.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.portconnector.PortConnectorEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * This implementation extends from {@link AbstractPortConnectorInfo}. <br>
 * The execution of the implementation uses the command: {@code dmidecode}.
 * 
 */
public class DmiPortConnectorInfo extends AbstractPortConnectorInfo implements ICommandParser {

    // the content returned by {@code dmidecode}
    private String mDmiContent = null;

    /**
     * @see DmiPortConnectorInfo
     */
    public DmiPortConnectorInfo() {
        // The dmidecode output is captured once, at construction. Empty output or a "command not
        // found" message leaves the content null, and getRecords then returns no rows.
        super();
        String _content = CommandShell.execute("dmidecode");
        if (!_content.equals("") && -1 == _content.indexOf("command not found")) {
            mDmiContent = _content;
        }
    }

    public String[][] execute(String aContent) {
        List<String[]> _result = new LinkedList<String[]>();
        if (null == aContent) {
            return returnResult(_result);
        }

        DMITypeInfo _dmi = new DMITypeInfo(aContent);
        // SMBIOS structure type 8 is the Port Connector.
        String[] _records = _dmi.getDMITypeInfoString(8); // type 8 is Port Connector

        // A null or empty record list gives an empty result, not a failure.
        if (null == _records || 0 == _records.length) {
            return returnResult(_result);
        }

        for (int i = 0; i < _records.length; i++) {
            // Five values per connector, in this order: internal designator, internal type,
            // external designator, external type, port type. The parent's column layout depends on
            // this order.
            String[] _values = {_dmi.getValue(_records[i], PortConnectorEnum.IR_DESIGNATOR), _dmi.getValue(_records[i], PortConnectorEnum.IC_TYPE), _dmi.getValue(_records[i], PortConnectorEnum.ER_DESIGNATOR), _dmi.getValue(_records[i], PortConnectorEnum.EC_TYPE), _dmi.getValue(_records[i], PortConnectorEnum.PORT_TYPE)};
            combineResult(_result, _values);
        }

        return returnResult(_result);
    }

    public String getCommand() {
        return "dmidecode";
    }

    public String getDescription() {
        return "PortConnector(dmidecode) parser on Linux(RehHat and Suse) platform";
    }

    /**
     * Parses the {@code dmidecode} content captured at construction time.
     * 
     * @return the port connector records.
     */
    public String[][] getRecords() {
        return execute(mDmiContent);
    }

}
