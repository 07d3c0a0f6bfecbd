/*
 * Turns chassis records from the sysinfo factory into SNMP rows under CHASSIS_OID, with one
 * numbered instance per chassis starting at 1. Both chassis and computersystem records are
 * fetched, and every chassis takes its SKU value from the first computersystem record. A
 * SysInfoException from either fetch is logged, and the text built so far is sorted by OidUtil and
 * returned. setSysinfo replaces the factory.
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

public class ChassisImpl implements ISNMPPlugin {
	private static Logger logger = LoggerFactory.getLogger(ChassisImpl.class);

	/**
	 * Each suffix sits between CHASSIS_OID and the instance number, so the manufacturer of chassis
	 * 1 is written under "100.1.15.1.2.1".
	 */
	protected final static String CHASSIS_OID 	                            = "100.1.15.1";
	private final static String CHASSIS_INDEX 		                        = ".1.";
	private final static String CHASSIS_MANUFACTURER 	                    = ".2.";
	private final static String CHASSIS_SERIALNUMBER 	                    = ".3.";
	private final static String CHASSIS_ASSETTAG 	                        = ".4.";
	private final static String CHASSIS_VERSION 	                        = ".5.";
	private final static String CHASSIS_LOCKPRESENT 	                    = ".6.";
	private final static String CHASSIS_TYPE                          	    = ".7.";
	private final static String CHASSIS_OEM_DEFINEDVALUE 	                = ".8.";
	private final static String CHASSIS_SKUNUMBER 	                        = ".9.";
	private final static String INT_TYPE         	                        = ",integer,";
	private final static String STR_TYPE         	                        = ",string,";

	private ISysInfoFactory mSysinfo = OSPlatform.getDefaultSysInfoFactory();
	@Override
	public String dumpSNMPMessage() {
		int i;
		String[][] chassisArray = null;
		String [][]systems = null;
		String snmpMsg = "";

		try {
			chassisArray = mSysinfo.getRecords(SysInfoNameEnum.chassis);
			// If this second fetch throws, the loop never runs and an empty message is returned,
			// even though chassis records were already fetched.
			systems = mSysinfo.getRecords(SysInfoNameEnum.computersystem);

			i = 1;
			for(String []cha : chassisArray){
				snmpMsg = StringUtil.apendStrings(snmpMsg, getChassisResult(cha,systems,i));
				i++;
			}
		} catch (SysInfoException e) {
			logger.error("Failed to get chassis MIB info.", e);
		}
		return OidUtil.toSortedSNMPMessage(snmpMsg);
	}

	/**
	 * Each chassis record must hold at least 22 entries, and the system array needs at least one
	 * record with 34 entries. Rows are added in the order of this code and sorted later in
	 * dumpSNMPMessage.
	 */
	private String getChassisResult(String []cha, String [][]system, int i) {
		String chassiStringResult = "";
		ChassiCollect : {
			if(!cha[3].isEmpty()){
				// The index row depends on cha[3], the same field as the version row, so a chassis
				// with no version gets no index row. Its value equals the instance number, as in
				// "100.1.15.1.1.2,integer,2".
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_INDEX, i,INT_TYPE, i,"\n");
			}
			if(!cha[3].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_VERSION, i,STR_TYPE, cha[3],"\n");
			}
			if(!cha[5].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_MANUFACTURER, i,STR_TYPE, cha[5],"\n");
			}
			if(!cha[7].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_LOCKPRESENT, i,STR_TYPE, cha[7],"\n");
			}
			if(!cha[13].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_SERIALNUMBER, i,STR_TYPE, cha[13],"\n");
			}
			if(!cha[15].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_ASSETTAG, i,STR_TYPE, cha[15],"\n");
			}
			if(!cha[19].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_TYPE, i,STR_TYPE, cha[19],"\n");
			}
			if(!cha[21].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_OEM_DEFINEDVALUE, i,STR_TYPE, cha[21],"\n");
			}
			// The first computersystem record is used for every chassis, so with two chassis the
			// same SKU is written at instances 1 and 2.
			if(!system[0][33].isEmpty()){
				chassiStringResult = StringUtil.apendStrings(chassiStringResult, CHASSIS_OID, CHASSIS_SKUNUMBER, i,STR_TYPE, system[0][33],"\n");
			}
		}
		return chassiStringResult;
	}

    /**
     * Package-private; the new factory is used by every later dumpSNMPMessage call.
     */
    void setSysinfo(final ISysInfoFactory aSysinfo) {
        mSysinfo = aSysinfo;
    }
}
