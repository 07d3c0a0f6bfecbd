/*
 * Dumps a range of physical memory to a text file of hex rows. main parses a hex start address and
 * a hex byte count. start reads the bytes through the Linux or Windows physical-memory reader,
 * printLine formats them into the shared mFileContent buffer, and start then writes that buffer to
 * a file named after the address. getMemPointer is a separate helper that maps memory from a
 * page-aligned offset with mmap.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.sun.jna.Pointer;
import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.sysinfo.core.CLibrary;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;

import java.io.IOException;

public class DumpBios {    
    /**
     * Collects every formatted row and is never cleared, so a second start call on the same
     * instance writes the earlier dump again ahead of the new one.
     */
    private StringBuilder mFileContent   = new StringBuilder();
    
    public static void main(String[] args) throws IOException {            
        DumpBios dumper = new DumpBios();
        // Both arguments are hex without a prefix, so F0000 100 dumps 256 bytes from 0xF0000;
        // fewer than two arguments throws ArrayIndexOutOfBoundsException and a non-hex value
        // throws NumberFormatException.
        long start = Long.valueOf(args[0], 16);
        int  end = Integer.valueOf(args[1], 16);
        dumper.start(start, end);
    }
    
    public void start(long aStart, int aSize) throws IOException {
        IPhysicalMem mem = PlatformUtil.isLinux()? new LinuxPhysicalMem() : new WindowsPhysicalMem();
        byte[] data      = mem.getBytes(aStart, aSize);
        printLine(aStart,  data);
        // Long.toHexString gives lowercase digits with no prefix, so a start of 0xF0000 produces
        // f0000.txt.
        String fname = Long.toHexString(aStart);
        FileUtil.create(mFileContent.toString(), fname+".txt");
        System.out.println(fname+".txt is generated.");        
    }
    
    /**
     * Formats the bytes 16 per row, each row prefixed by its hex address; 20 bytes from 0xF0000
     * give row f0000 with 16 values and row f0010 with the remaining 4. It always returns -1.
     */
    private long printLine(long aStartAddress , byte[] aBytes) {
        int memSize = aBytes.length;
        long returnedAddress = -1;
        
        StringBuilder baseAddress = null ;
        for(int i=0 ; i < memSize ; i+=16) {
            baseAddress = new StringBuilder();

            for(int j=0 ; j < 16 && i+j < memSize ; j++) {
                baseAddress.append(ByteUtil.toHexString(aBytes[i+j]));
                baseAddress.append(" ");    
            }               
            baseAddress.append("\n");
            mFileContent.append(Long.toHexString((aStartAddress+i)) + " : "+ baseAddress.toString());
        }        
        return returnedAddress;
    }
    
    /**
     * mmap offsets must be page-aligned, so the mapping starts at the page boundary at or below
     * aStart; with a 4096-byte page and aStart 0x1234, pad is 0x234, the mapping begins at 0x1000
     * and is aMemSize + 0x234 bytes long. The returned pointer addresses the page start, so the
     * requested data begins pad bytes into it.
     */
    public Pointer getMemPointer(long aStart, int aFhandle, int aMemSize) {        
        int   pageSize;
        long  pad;
        long  startaddress;
        Pointer ptr;
        
        pageSize = CLibrary.INSTANCE.getpagesize(); 
        pad = aStart % pageSize;
        startaddress = aStart - pad;
        System.out.println("Enter, start = "+aStart);        
        System.out.println("Enter, memSize = "+aMemSize);         
        System.out.println("Page size (byte) = "+pageSize); 
        System.out.println("Pad = "+pad);
        System.out.println("Startaddress = "+startaddress);
        ptr = null;            
        ptr = CLibrary.INSTANCE.mmap(                       
                Pointer.createConstant(0),             // ADDR_ANY, no need addr                       
                (int) (aMemSize + pad),                       // the length you want to map                 
                1,                                     // Readonly access      
                2,                                     // this is a private map                 
                aFhandle,                                  // file handle                       
                startaddress);             // offset in /dev/mem           
        return ptr;       
    }   
}
