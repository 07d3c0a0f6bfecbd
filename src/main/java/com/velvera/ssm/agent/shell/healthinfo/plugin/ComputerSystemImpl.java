/*
 * Turns each computersystem record into SNMP string rows under SYSTEM_OID, numbering instances
 * from 1 in record order. dumpSNMPMessage fetches the records, getComputerSystemResult maps fixed
 * record positions to column suffixes, and the combined text is sorted by OidUtil. A
 * SysInfoException is logged, and the output built so far is returned. Unlike the BMC and chassis
 * plugins, no integer index row is written.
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

public class ComputerSystemImpl implements ISNMPPlugin {
	private static Logger logger = LoggerFactory.getLogger(ComputerSystemImpl.class);

	/**
	 * Each suffix sits between SYSTEM_OID and the instance number, so the model of system 1 is
	 * written under "100.1.16.1.3.1".
	 */
	protected final static String SYSTEM_OID 	                            = "100.1.16.1";
	private final static String SYSTEM_NAME 		                        = ".1.";
	private final static String SYSTEM_MANUFACTURER 	                    = ".2.";
	private final static String SYSTEM_MODEL 	                            = ".3.";
	private final static String SYSTEM_BOOTUPSTATE 	                        = ".4.";
	private final static String SYSTEM_UUID 	                            = ".5.";
	private final static String SYSTEM_SERIALNUMBER	                     	= ".6.";
	private final static String SYSTEM_VERSION                        	    = ".7.";
	private final static String SYSTEM_SKUNUMBER 	                    	= ".8.";
	private final static String SYSTEM_FAMILY 	                    		= ".9.";
	private final static String STR_TYPE         	                        = ",string,";

	private ISysInfoFactory mSysinfo = OSPlatform.getDefaultSysInfoFactory();

	@Override
	public String dumpSNMPMessage() {
		int i;
		String[][] systems = null;
		String snmpMsg = "";

		try {
			systems = mSysinfo.getRecords(SysInfoNameEnum.computersystem);
			i = 1;
			for(String []system : systems){
				// Record order sets the instance number, so the first record becomes instance 1.
				snmpMsg = StringUtil.apendStrings(snmpMsg, getComputerSystemResult(system,i));
				i++;
			}
		} catch (SysInfoException e) {
			logger.error("Failed to get computer system MIB info.", e);
		}
		return OidUtil.toSortedSNMPMessage(snmpMsg);
	}

	/**
	 * Reads odd positions from 1 to 35, so each record must hold at least 36 entries. Only
	 * non-empty fields produce a row, and a record whose fields are all empty returns "". The
	 * serial field (31) is checked before the version field (29), which is harmless because the
	 * rows are sorted afterwards.
	 */
	private String getComputerSystemResult(String []system, int i) {
		String systemResult = "";

		collectComputerSystem : {
			if(!system[1].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_NAME, i,STR_TYPE, system[1],"\n");
			}
			if(!system[7].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_MANUFACTURER, i,STR_TYPE, system[7],"\n");
			}
			if(!system[9].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_MODEL, i,STR_TYPE, system[9],"\n");
			}
			if(!system[15].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_BOOTUPSTATE, i,STR_TYPE, system[15],"\n");
			}
			if(!system[25].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_UUID, i,STR_TYPE, system[25],"\n");
			}
			if(!system[31].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_SERIALNUMBER, i,STR_TYPE, system[31],"\n");
			}
			if(!system[29].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_VERSION, i,STR_TYPE, system[29],"\n");
			}
			if(!system[33].isEmpty()){
				// Position 33 is the same slot that ChassisImpl reads from the first record as the
				// chassis SKU.
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_SKUNUMBER, i,STR_TYPE, system[33],"\n");
			}
			if(!system[35].isEmpty()){
				systemResult = StringUtil.apendStrings(systemResult, SYSTEM_OID, SYSTEM_FAMILY, i,STR_TYPE, system[35],"\n");
			}
		}
		return systemResult;
	}

    /**
     * Package-private; the new factory is used by every later dumpSNMPMessage call.
     */
    void setSysinfo(final ISysInfoFactory aSysinfo) {
        mSysinfo = aSysinfo;
    }
}
