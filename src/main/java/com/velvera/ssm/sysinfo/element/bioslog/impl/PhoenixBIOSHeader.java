/*
 * Locates the Phoenix BIOS NVRAM header in physical memory once, when the class is first used, and
 * publishes the NVRAM base address and total size as static fields. PhoenixBiosLogReader reads
 * NVRAMBaseAddress to know where to search for the event log, so any first reference to this class
 * runs the memory scan. getBiosInformation formats the three found values for logging.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.Converter;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

public class PhoenixBIOSHeader {
    
    /**
     * The six-byte ASCII signature the scan looks for; getBiosInformation prints the same text as
     * a literal.
     */
    static public final byte[] PhoenixBIOHeader = new byte[]{(byte)'B',(byte)'C',(byte)'P', (byte) 'N', (byte) 'V', (byte) 'S'};  
    
    static public long NVRAMBaseAddress = 0x0 ;
    static public long NVRAMTotalSize   = 0x0 ;
    /**
     * Physical address where the signature was found, kept so the report can show it.
     */
    private static long  mSignatureAddress = 0x0;
    static {
        
        // Locate the signature, then read the NVRAM size (bytes 10-11) and
        // the little-endian NVRAM base address (bytes 14-17) from the header.
        IPhysicalMem phymem;
        byte[] headers     ;
        phymem = PlatformUtil.isLinux()? new LinuxPhysicalMem() : new WindowsPhysicalMem();
        mSignatureAddress  = phymem.find(PhoenixBIOHeader);
        // Header fields are read relative to the signature address, and 18 bytes cover everything
        // up to index 17.
        headers       = phymem.getBytes(mSignatureAddress, 18);                
        // Bytes are listed from index 17 down to 14, reversing the little-endian order so the
        // highest byte comes first when hexStringToLong combines them.
        String[] nvramBaseAddress = new String[] {ByteUtil.toHexString(headers[17])+""
                                                 ,ByteUtil.toHexString(headers[16])+""
                                                 ,ByteUtil.toHexString(headers[15])+""
                                                 ,ByteUtil.toHexString(headers[14])+""}  ; 
        NVRAMBaseAddress   = MemoryUtil.hexStringToLong(nvramBaseAddress);         
        NVRAMTotalSize     = Converter.getShortValue(headers[10],headers[11]);
    }
    
    
    /**
     * Builds a multi-line report from the values the static initializer found; the size is also
     * shown through displayAddress.
     */
    public static String getBiosInformation() {
        StringBuilder  sb = new StringBuilder();
        sb.append("=============== Phoenix BIOS Header Structure =============").append("\n");
        sb.append("Phoenix Signature = ").append("BCPNVS").append("\n");
        sb.append("Phoenix Signature Address = ").append(MemoryUtil.displayAddress(mSignatureAddress)).append("\n");
        sb.append("NVRAM Base Address = ").append(MemoryUtil.displayAddress(NVRAMBaseAddress)).append("\n");
        sb.append("NVRAM Total Size  = ").append(MemoryUtil.displayAddress(NVRAMTotalSize)).append("\n");
        return sb.toString();
    }
}
