/*
 * Exposes only the SMBIOS major and minor version on Windows, read once in the constructor from a
 * WMI query. Every other accessor throws UnhandledException, so the two version getters and
 * dumpDetail are the only usable members.
 */
package com.velvera.ssm.sysinfo.smbios.platform;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.core.IWindowsElement;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.smbios.SMBiosEntryPoint;
import com.velvera.ssm.sysinfo.smbios.SMBiosResource;

import java.util.List;

/**
 * Use WMI to get SMBios Entry point info from windows OS.  
 */
public class WinSMBiosEntryPoint extends SMBiosEntryPoint{
	/**
	 * Stays null when the WMI query returns null, and both version getters then return null.
	 */
	Pair<String, String> smbiosVer = null;
	public WinSMBiosEntryPoint(){
		IWindowsElement elementImpl = OSPlatform.getWindowsElement();
    	StringBuffer sb = new StringBuffer();
    	sb.append("select ").append("SmbiosMajorVersion,SmbiosMinorVersion")
    	  .append(" from ").append("MSSMBios_RawSMBiosTables");
    	
    	// The query reads SmbiosMajorVersion and SmbiosMinorVersion from MSSMBios_RawSMBiosTables
    	// in the root\wmi namespace; the first returned value is taken as the major version and
    	// the second as the minor.
    	List<String> version = elementImpl.getValues(sb.toString(), "root\\wmi");
    	if (null != version) {
    		smbiosVer = new Pair<String, String>(version.get(0), version.get(1));
    	}
	}

	public byte getChecksum() {	    
		throw new UnhandledException("This method hasn't supported yet.");
	}

	public byte getEntryPointLength() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public String getSMBiosMajorVersion() {
		if (smbiosVer != null)
			return smbiosVer.getFirst();
		else
			return null;			
	}

	public String getSMBiosMinorVersion() {
		if (smbiosVer != null)
			return smbiosVer.getSecond();
		else
			return null;
	}

	public short getMaxStructureSize() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public byte getEntryPointRevision() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public byte getIntermediateChecksum() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public String getStructureTableAddressString() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	/**
	 * Table address and length throw as well, so code that reads the structure table through an
	 * entry point gets an exception with this subclass.
	 */
	@Override
	public long getStructureTableAddress() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	@Override
	public int getStructureTableLength() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public short getNumberOfSMBiosStructures() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

	public byte getSMBiosBCDRevision() {
	    throw new UnhandledException("This method hasn't supported yet.");
	}

    /**
     * Labels come from SMBiosResource; a missing version is concatenated as the text null, giving
     * a label followed by "=null".
     */
    public String dumpDetail() {
    	StringBuilder sb = new StringBuilder();
        sb.append(SMBiosResource.getInstance().getString("SMBiosEntryPoint.SMBIOS_Major_Version") + "=" + getSMBiosMajorVersion())
          .append("\n");
        sb.append(SMBiosResource.getInstance().getString("SMBiosEntryPoint.SMBIOS_Minor_Version") + "=" + getSMBiosMinorVersion())
          .append("\n");
        sb.append("\n");
        return sb.toString();
    }
}
