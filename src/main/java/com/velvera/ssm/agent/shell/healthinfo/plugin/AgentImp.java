/*
 * Builds three SNMP text rows that describe the agent itself. Each row has the form
 * "oid,type,value" and ends in a newline, and all three use the AgentVersion prefix with instance
 * suffix 1. The second row carries the "version" entry read from a properties file. setVersionFile
 * can point that read at another path before dumpSNMPMessage runs.
 */
package com.velvera.ssm.agent.shell.healthinfo.plugin;

import com.velvera.ssm.agent.shell.healthinfo.ISNMPPlugin;
import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.Consts;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class AgentImp implements ISNMPPlugin {
	protected final static String AgentVersion 	= "100.1.1.1.";
	private final static String ssmAgentIdx         = "1";
	private final static String ssmAgentVersion     = "2";
	private final static String ssmAgentMIBVersion  = "3";
	private final static String VERSION_FILE = Consts.SD5_PATH + "/version.properties";
	
	private String mVersionFile = null;
	
	@Override
	public String dumpSNMPMessage() {
		StringBuffer snmpMsg = new StringBuffer();
		String revision = getVersion();
		int i = 1;
		// Worked row: the prefix plus "1" plus ".1" gives "100.1.1.1.1.1,integer,1".
		snmpMsg.append(AgentVersion+ssmAgentIdx+"."+i+",integer,1"+"\n");
		snmpMsg.append(AgentVersion+ssmAgentVersion+"."+i+",string,"+revision+"\n");
		snmpMsg.append(AgentVersion+ssmAgentMIBVersion+"."+i+",string,1.1c"+"\n");
		
		return snmpMsg.toString();
	}
	
	private String getVersion() {
		Properties p = new Properties();
		FileInputStream fis = null;
		// "NA" is returned only when opening or loading the file fails. If the file loads but has
		// no "version" key, getProperty returns null and null is returned.
		String version = "NA";
		try {
			// A null override means the default file under Consts.SD5_PATH is read.
			fis = new FileInputStream((mVersionFile == null) ? VERSION_FILE : mVersionFile);
			p.load(fis);
			version = p.getProperty("version");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			Cleaner.close(fis);
		}
		return version;
	}
	
	protected void setVersionFile(String aVersionFile) {
		this.mVersionFile = aVersionFile;
	}
}
