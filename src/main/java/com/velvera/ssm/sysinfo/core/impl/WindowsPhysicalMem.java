package com.velvera.ssm.sysinfo.core.impl;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.ptr.ByteByReference;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.IElement;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.element.bioslog.impl.AMIBIOSHeader;
import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;
import com.velvera.ssm.sysinfo.element.computersystem.impl.ComputerSystem;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to access physical memory on windows platform.
 * This class is used to find data or event log from raw memory of system.
 */
 public class WindowsPhysicalMem implements IPhysicalMem{
    /**
     * First address scanned by find(byte[]); set once in the static block from the OS word size.
     */
    private static long MEM_RANGE_START;
    /**
     * Scanning stops at 0xFFFFFFFF, the last 32-bit address.
     */
    private static long MEM_RANGE_END= Long.valueOf("ffffffff",16);
    /**
     * Chunk size for each native read: 128 * 1024 = 131072 bytes.
     */
    private static final int MEM_RANGE_STEP=128*1024;
    private Logger logger=LoggerFactory.getLogger(WindowsPhysicalMem.class);

    static{
        // Defaults to 64-bit when no computer-system element is available.
        boolean is64BitOS=true;
        IElement element= OSPlatform.getDefaultSysInfoFactory().getObject(SysInfoNameEnum.computersystem).getFirst();
        if(null!=element){
            ComputerSystem cs= (ComputerSystem) element;
            is64BitOS=cs.is64BitOS();
        }
        // A 32-bit OS starts scanning at 0xF0000, a 64-bit one at 0xF0000000.
        if(!is64BitOS){
            MEM_RANGE_START = Long.valueOf("f0000",16);
        }else{
            MEM_RANGE_START=Long.valueOf("f0000000",16);
        }
    }


    /**
     * for test parser
     * @param aBaseAddress
     * @param aSize
     */
    public void testParse(long aBaseAddress,int aSize){
        byte[] contents=getBytes(aBaseAddress,aSize);
        parse(contents);
    }

    /**
     * for testing loading log content to Event Log manager.
     * @param bb
     */
    private void parse(byte[] bb){
        List<DMIEventLog> logs= DMIEventLogMgr.getInstance().parseLog(bb);
        for(DMIEventLog log:logs){
            System.out.println(log.toString());
        }
    }

    /**
     * Returns the raw memory from given base address with specified length.
     * @param aBaseAddress Base Address of the memory start to read
     * @param aSize Size of the memory want to read
     * @return A byte array has byte from base address memory
     */
    @Override
    public byte[] getBytes(long aBaseAddress,int aSize){
        byte[] contents=getPhysicalMem(aBaseAddress,aSize);
        return contents;
    }
    
    /**
     * Returns the offset of byte array aKeyWord  in aRangeBytes.
     * If not found, return -1
     * @param aRangeBytes source
     * @param aKeyword the byte array to find
     * @return offset of byte array in source
     */
    public long findFromBytes(byte[] aRangeBytes,byte[] aKeyword){
        boolean isFound = false;
        int found = -1;
        int i;
        
        // Only offsets where the whole keyword fits are tried, e.g. a 10-byte source and 3-byte
        // keyword test offsets 0..7. A keyword longer than the source, or an empty keyword,
        // returns -1.
        for (i = 0; i <= aRangeBytes.length - aKeyword.length; i++) {
            for (int n = 0; n < aKeyword.length; n++) {
                if (aRangeBytes[i+n] != aKeyword[n]) {
                    isFound = false;
                    break;
                } else {
                    isFound = true;
                }
            }

            if (isFound) {
                found = i;
                break;
            }
        }
        return found;
    }
    
    
    @Override
    public long find(byte[] aKeyword) {
    	// Scans from MEM_RANGE_START up to MEM_RANGE_END.
    	return find(MEM_RANGE_START, aKeyword);
    }
    
    /**
     * Find the offset of keyword from memory address aBaseAddress to aEndAddress
     * @param aBaseAddress Address time to start scan
     * @param aEndAddress  Address time to stop scan
     * @param aKeyword Keyword in byte raw content
     * @return the offset of keyword from memory address aBaseAddress to aEndAddress
     */
    public long find(long aBaseAddress, long aEndAddress, byte[] aKeyword) {
    	
    	return -1;
    }

    /**
     * Locate the offset of the keyword in the specified memory range.
     * @param aBaseAddress base address of range to find
     * @param aKeyword keyword to find
     * @return return the offset of the keyword if the keyword is found; otherwise, return -1
     */
    @Override
    public long find(long aBaseAddress, byte[] aKeyword) {
        boolean isFound=false;
        long found=-1;
        
        // Returns an absolute address, not an offset within a chunk; the first match wins.
        for(long i=aBaseAddress;i<=MEM_RANGE_END;i+=MEM_RANGE_STEP){
           // Each read takes keyword.length extra bytes so a match starting near the chunk end is
           // still seen; e.g. a 4-byte keyword reads 131076 bytes and tests start positions
           // 0..131071.
           byte[] content=getPhysicalMem(i,MEM_RANGE_STEP+aKeyword.length);
           int j;
           for(j=0;j<MEM_RANGE_STEP;j++){
               for(int n=0;n<aKeyword.length;n++){
                   if(content[j+n]!=aKeyword[n]){
                       isFound=false;
                       break;
                   }else{
                       isFound=true;
                   }
               }
               if(isFound){
                   break;
               }
           }
           if(isFound){
               // E.g. chunk base 0xF0000000 with a match at j = 16 gives 0xF0000010.
               found=i+j;
               break;
           }
            
        }
        return found;
    }

    public static void main(String[] args){
        WindowsPhysicalMem mem=new WindowsPhysicalMem();
        long startScan=Long.valueOf("800000",16);
        mem.find(startScan, AMIBIOSHeader.AMIBIOSSignature);
    }

    /**
     *  Native API
     */
    public interface NativePhyMemAPI extends Library {
            /**
             * The library is chosen by the JVM's bitness, not the OS's, and is loaded when the
             * interface is first initialized.
             */
            NativePhyMemAPI INSTANCE =
                    Native. loadLibrary((Platform.is64Bit() ? "pmdll64":"pmdll32"), NativePhyMemAPI.class);
            ByteByReference getPhyMemSegment(long phyAddress, int segmentSize);
            void UnloadPhyMemDriver();
            void UnmapPhyMem(ByteByReference pByte, int segmentSize);
    }
    
    /**
     * Tries the native read up to three times while it returns null. On total failure the error is
     * logged and a zero-filled array of aSize bytes is returned, so callers cannot tell failure
     * from zeroed memory.
     */
    private byte[] getPhysicalMem(long aBaseAddress,int aSize){
        int  retryCount=3;
        boolean isSuccess=false;
        ByteByReference bytes = null;
        byte[] result=new byte[aSize];
        while(!isSuccess && retryCount>0){
            try{
                bytes=NativePhyMemAPI.INSTANCE.getPhyMemSegment(aBaseAddress,aSize);
                isSuccess=(null!=bytes);            
                if(!isSuccess){
                    retryCount--;
                }else{
                    // The bytes are copied out before the finally block unmaps the segment.
                    byte[] content=bytes.getPointer().getByteArray(0,aSize);
                    System.arraycopy(content, 0, result, 0, aSize);
                }
                }finally{
                    // Unmap runs after every attempt, also with a null reference when the read
                    // failed; its errors are printed and ignored.
                    try{
                        NativePhyMemAPI.INSTANCE.UnmapPhyMem(bytes,aSize);
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                }
        }
        if(!isSuccess){
            logger.error("Fails to get physical memory on Windows. baseaddress = {}, size = {}",MemoryUtil.displayAddress(aBaseAddress),aSize);
        }
        return result;
    }

}
