/*
 * Turns the ipmi records from the sysinfo factory into SNMP text rows under BMC_OID, with one
 * numbered instance per record starting at 1. dumpSNMPMessage loops over the records, and
 * getBmcResult maps fixed record positions to column suffixes. collectIpv6Address joins up to five
 * IPv6 address/prefix pairs into a single value. A SysInfoException is logged, and the text built
 * so far is still sorted by OidUtil and returned. setSysinfo swaps the factory, which otherwise
 * comes from OSPlatform when the object is built.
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

public class BMCImpl implements ISNMPPlugin {
	private static Logger logger = LoggerFactory.getLogger(BMCImpl.class);

	/**
	 * Each column suffix sits between BMC_OID and the instance number, so column 2 of instance 1
	 * reads "100.1.13.1.2.1".
	 */
	protected final static String BMC_OID 	                            = "100.1.13.1";
	private final static String bmcIndex 		                        = ".1.";
	private final static String bmcIPv4Address 	                        = ".2.";
	private final static String bmcIPv6Address 	                        = ".3.";
	private final static String bmcMacAddress 	                        = ".4.";
	private final static String bmcIPMIRevision 	                    = ".5.";
	private final static String bmcFirmwareType 	                    = ".6.";
	private final static String bmcVersion 	                            = ".7.";
	private final static String bmcNMRevision 	                        = ".8.";
	private final static String bmcNMFWVersion 	                        = ".9.";
	private final static String bmcKCSBaseAddress 	                    = ".10.";
	private final static String bmcMotherboardCPLDVersion 	            = ".11.";
	private final static String INT_TYPE         	                    = ",integer,";
	private final static String STR_TYPE         	                    = ",string,";

	private ISysInfoFactory mSysinfo = OSPlatform.getDefaultSysInfoFactory();
	
	@Override
	public String dumpSNMPMessage() {
		int i;
		String[][] bmcs = null;
		String snmpMsg = "";

		try {
			// If this call throws, snmpMsg is still empty, so an empty message is sorted and
			// returned.
			bmcs = mSysinfo.getRecords(SysInfoNameEnum.ipmi);
			i = 1;
			// The instance number follows record order, so the first BMC record is instance 1.
			for(String []bmc : bmcs){
				snmpMsg = StringUtil.apendStrings(snmpMsg, getBmcResult(bmc,i));
				i++;
			}
		} catch (SysInfoException e) {
			logger.error("Failed to get BMC MIB info.", e);
		}
		
		return OidUtil.toSortedSNMPMessage(snmpMsg);
	}

	/**
	 * Reads addresses from positions 25, 29, 33, 37 and 41, and takes the entry two places later
	 * as each prefix length; for example, "fe80::1" and "64" give "fe80::1/64". Each record must
	 * hold at least 44 entries. Every pair after slot 25 is added with a leading comma, so with
	 * only slots 29 and 33 set the text is ",a/p,b/q" before trimming.
	 */
	private String collectIpv6Address(String[] bmc) {
		String ipv6Address = "";
		pickUpIPv6Address : {
			if(!bmc[25].isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, bmc[25],"/",bmc[27]);
			}
			if(!bmc[29].isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, ",", bmc[29],"/",bmc[31]);
			}
			if(!bmc[33].isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, ",", bmc[33],"/",bmc[35]);
			}
			if(!bmc[37].isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, ",", bmc[37],"/",bmc[39]);
			}
			if(!bmc[41].isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, ",", bmc[41],"/",bmc[43]);
			}
			// The newline ending the IPv6 row is added whenever any pair was collected.
			// getBmcResult adds none of its own.
			if(ipv6Address.startsWith(",")){
				// When slot 25 was empty, the first pair collected brought its own comma, so
				// ",b/64" becomes "b/64".
				ipv6Address = ipv6Address.substring(1);
			}
			if(!ipv6Address.isEmpty()){
				ipv6Address = StringUtil.apendStrings(ipv6Address, "\n");
			}
		}
		return ipv6Address;
	}

	/**
	 * Writes one row per non-empty field, in the order of this code rather than column order.
	 * dumpSNMPMessage sorts the rows afterwards. Both the index row and the IPMI revision row
	 * depend on bmc[1], so a record with that field empty gets no index row at all.
	 */
	private String getBmcResult(String []bmc, int i) {
		String bmcResult = "";
		collectBMC : {
			if(!bmc[1].isEmpty()){
				// The index row's value equals the instance number, so instance 2 gives
				// "100.1.13.1.1.2,integer,2".
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcIndex, i,INT_TYPE, i,"\n");
			}
			if(!bmc[1].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcIPMIRevision, i,STR_TYPE, bmc[1],"\n");
			}
			if(!bmc[3].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcIPv4Address, i,STR_TYPE, bmc[3],"\n");
			}
			if(!bmc[5].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcMacAddress, i,STR_TYPE, bmc[5],"\n");
			}
			if(!bmc[7].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcFirmwareType, i,STR_TYPE, bmc[7],"\n");
			}
			if(!bmc[9].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcVersion, i,STR_TYPE, bmc[9],"\n");
			}
			if(!bmc[13].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcNMRevision, i,STR_TYPE, bmc[13],"\n");
			}
			if(!bmc[15].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcNMFWVersion, i,STR_TYPE, bmc[15],"\n");
			}
			if(!bmc[17].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcKCSBaseAddress, i,STR_TYPE, bmc[17],"\n");
			}
			if(!bmc[21].isEmpty()){
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcMotherboardCPLDVersion, i,STR_TYPE, bmc[21],"\n");
			}
			String ipv6 = collectIpv6Address(bmc);
			if(!ipv6.isEmpty()){
				// No "\n" is appended here because the IPv6 value already ends with one.
				bmcResult = StringUtil.apendStrings(bmcResult, BMC_OID, bmcIPv6Address, i,STR_TYPE, ipv6);
			}
		}
		return bmcResult;
	}

    /**
     * Package-private; the new factory is used by every later dumpSNMPMessage call.
     */
    void setSysinfo(final ISysInfoFactory aSysinfo) {
        mSysinfo = aSysinfo;
    }
}
