/*
 * Reads the Phoenix BIOS event log from physical memory and parses it into DMIEventLog records.
 * find searches for the ELOG signature starting at the NVRAM base published by PhoenixBIOSHeader.
 * parseElog reads the 8-byte ELOG header to get the log's offset and size, fetches that many bytes
 * and hands them to the DMIEventLogMgr singleton. The offset and size are kept in fields so
 * getElogInfomation can report them once parseElog has set them.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.Converter;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.element.bioslog.IBiosLogReader;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoenixBiosLogReader implements IBiosLogReader {
    private Logger logger = LoggerFactory.getLogger(PhoenixBiosLogReader.class);     
    /**
     * Unlike the header class's field of the same name, this holds the four-byte ELOG signature.
     */
    static public final byte[] PhoenixBIOHeader = new byte[]{(byte)'E',(byte)'L',(byte)'O', (byte) 'G'};      
    /**
     * Offset of the ELOG region relative to the NVRAM base, set by parseElog.
     */
    private long  mElogOffset       = 0;            
    private short mElogSize         = 0;            
    private IPhysicalMem mPhysicalMem = null;
    
    /**
     * The caller supplies the memory reader and so chooses the Linux or Windows implementation, as
     * main does.
     */
    public PhoenixBiosLogReader(IPhysicalMem aPhysicalMem) {
        this.mPhysicalMem = aPhysicalMem;
    }
    
    public static void main(String[] args) {
        
        IPhysicalMem physicalMem = PlatformUtil.isLinux()? new LinuxPhysicalMem() : new WindowsPhysicalMem();
        PhoenixBiosLogReader logReader = new PhoenixBiosLogReader(physicalMem);
        List<DMIEventLog> logs = logReader.find();
        System.out.println("Total "+logs.size()+" logs are found.");        
    }
    
    @Override
    public List<DMIEventLog> find() {        
        // Referencing PhoenixBIOSHeader here triggers its static scan, so NVRAMBaseAddress is set
        // before this search begins.
        long elogAddress = mPhysicalMem.find(PhoenixBIOSHeader.NVRAMBaseAddress, PhoenixBIOHeader);  
        logger.debug("{}", PhoenixBIOSHeader.getBiosInformation());
        List<DMIEventLog> logs = parseElog(elogAddress);   
        return logs;        
    }
    
    private List<DMIEventLog> parseElog(long aElogHeaderAddress) {        
                                    
        byte[] elog = mPhysicalMem.getBytes(aElogHeaderAddress   , 8);
        
        //Unpack
        String elogOffsetHex  = ByteUtil.toHexString(elog[5])+""+ByteUtil.toHexString(elog[4]) ;            
        // Bytes 4-5 hold the offset with byte 5 as the high part; if they render as 20 and 01, the
        // string is 0120 and the offset is 0x120.
        mElogOffset = Long.valueOf(elogOffsetHex, 16); 
        mElogSize         = Converter.getShortValue(elog[6], elog[7]);    
        // The event records start 0x10 bytes past the offset; with a base of 0xFE000000 and an
        // offset of 0x120 they begin at 0xFE000130.
        long   aElogStartAddress = PhoenixBIOSHeader.NVRAMBaseAddress + mElogOffset + 0x10;
        byte[] logs              = mPhysicalMem.getBytes(aElogStartAddress, mElogSize); 
        logger.debug("{}", getElogInfomation(aElogHeaderAddress, aElogStartAddress));
        // The raw bytes, exactly mElogSize long, go to the shared DMIEventLogMgr instance, whose
        // list is what find returns.
        List<DMIEventLog> eventlogs = DMIEventLogMgr.getInstance().parseLog(logs);
        
        return eventlogs;
    }
    
    /**
     * Shows each value in hex followed by decimal; call it only after parseElog, since the offset
     * and size fields are zero until then.
     */
    private String getElogInfomation(long aElogHeaderAddress, long aElogStartAddress) {
        StringBuilder  sb = new StringBuilder();
        sb.append("=============== Phoenix BIOS ELOG Structure =============").append("\n");        
        sb.append("ELOG Signature = ").append("ELOG").append("\n");
        sb.append("ELOG Address = ").append(Long.toHexString(aElogHeaderAddress)).append("(").append(aElogHeaderAddress).append(")").append("\n");
        sb.append("ELOG Offset = ").append(Long.toHexString(mElogOffset)).append("(").append(mElogOffset).append(")").append("\n");
        sb.append("ELOG Total Size  = ").append(Long.toHexString(mElogSize)).append("(").append(mElogSize).append(")").append("\n");
        sb.append("EVENT LOG Address  = ").append(Long.toHexString(aElogStartAddress)).append("(").append(aElogStartAddress).append(")").append("\n");        
        return sb.toString();        
    }
}
