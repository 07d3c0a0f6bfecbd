/*
 * Builds SNMP lines for every power-supply record from the sysinfo factory. dumpSNMPMessage
 * numbers the records from 1 and passes each one to getPowreSupplyResult, which emits one line for
 * each non-empty field. The results are concatenated with StringUtil.apendStrings and then sorted
 * by OidUtil.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.agent.shell.healthinfo.OidUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.ISysInfoFactory;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerSupplyImpl implements ISNMPPlugin {
    private static Logger logger = LoggerFactory.getLogger(PowerSupplyImpl.class);
    
    /**
     * Each line is built from, in order: this prefix, a column constant, the record index, a type
     * tag, the value and a newline; for example, location of unit 2 uses PS_OID, ".2.", 2,
     * ",string,".
     */
    protected static final String PS_OID = "100.1.14.1";
    private static final String powerSupplyUnitGroup = ".1.";
    private static final String powerSupplyLocation = ".2.";
    private static final String powerSupplyDeviceName = ".3.";
    private static final String powerSupplyManufacturer = ".4.";
    private static final String powerSupplySerialNumber = ".5.";
    private static final String powerSupplyAssetTagNumber = ".6.";
    private static final String powerSupplyModelPartNumber = ".7.";
    private static final String powerSupplyMaxPowerCapacity = ".8.";
    private static final String powerSupplyRevisionLevel = ".9.";
    private static final String INT_TYPE = ",integer,";
    private static final String STR_TYPE = ",string,";
    private ISysInfoFactory mSysinfo = OSPlatform.getDefaultSysInfoFactory();

    @Override
    public String dumpSNMPMessage() {
        String snmpMsg = "";
        String[][] pws = null;
   
        try {
            pws = mSysinfo.getRecords(SysInfoNameEnum.powersupply);
            // The index advances for every record, so a record whose fields are all empty still
            // takes a number but emits no lines.
            int i = 1;
            for (String[] pw : pws) {
                snmpMsg = StringUtil.apendStrings(snmpMsg, getPowreSupplyResult(pw, i));
                i++;
            }
        } catch (SysInfoException e) {
            // The failure is logged and an empty message is still sorted and returned.
            logger.error("Failed to get power supply MIB info.", e);
        }

        return OidUtil.toSortedSNMPMessage(snmpMsg);
    }

    /**
     * Only the odd positions of the record are read. Position 1 is typed integer and all others
     * string; empty fields produce no line.
     */
    private String getPowreSupplyResult(String[] pw, int i) {
        String pwResult = "";
        if (!pw[1].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyUnitGroup, i, INT_TYPE, pw[1], "\n");

        if (!pw[3].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyLocation, i, STR_TYPE, pw[3], "\n");

        if (!pw[5].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyDeviceName, i, STR_TYPE, pw[5], "\n");

        if (!pw[7].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyManufacturer, i, STR_TYPE, pw[7], "\n");

        if (!pw[9].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplySerialNumber, i, STR_TYPE, pw[9], "\n");

        if (!pw[11].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyAssetTagNumber, i, STR_TYPE, pw[11], "\n");

        if (!pw[13].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyModelPartNumber, i, STR_TYPE, pw[13], "\n");

        // Position 15 goes under the ".9." column and position 17 under ".8.", so lines are
        // appended out of column order until sorting.
        if (!pw[15].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyRevisionLevel, i, STR_TYPE, pw[15], "\n");

        if (!pw[17].isEmpty())
            pwResult = StringUtil.apendStrings(pwResult, PS_OID, powerSupplyMaxPowerCapacity, i, STR_TYPE, pw[17], "\n");

        return pwResult;
    }

    /**
     * Package-private, and replaces the factory used by later dumps.
     */
    void setSysinfo(ISysInfoFactory aSysinfo) {
        mSysinfo = aSysinfo;
    }
}
