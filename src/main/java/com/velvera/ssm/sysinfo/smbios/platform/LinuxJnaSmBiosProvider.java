/*
 * Finds the SMBIOS entry point in physical memory on Linux and copies the structure table it
 * describes into mSmBiosRawData. retrieveRawData asks getSMBiosEntryPoint for the entry point,
 * then reads the table address and length it reports through LinuxPhysicalMem. getSMBiosEntryPoint
 * first tries an address published in the EFI systab file and otherwise scans the fixed legacy
 * range, preferring the 3.x anchor over the 2.x one. getSMBiosEntryPoint2 is a separate scan that
 * maps /dev/mem itself with mmap and recognises only the 2.x layout.
 */
package com.velvera.ssm.sysinfo.smbios.platform;

import com.sun.jna.Pointer;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.sysinfo.core.CLibrary;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.smbios.SMBios3EntryPoint;
import com.velvera.ssm.sysinfo.smbios.SMBiosEntryPoint;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use JNA to get physical memory via "/dev/mem"
 */
public class LinuxJnaSmBiosProvider extends SystemSmBiosProvider {
    private static Logger logger = LoggerFactory
            .getLogger(LinuxJnaSmBiosProvider.class);

    // SMBIOS entry points can exist between 0x000F0000 and 0x000FFFFF (See
    // specification)
    static final int SMBIOS_RANGE_START = 0xf0000; // 0x000F0000
    static final int SMBIOS_RANGE_END = 0x000Fffff; // 0x000FFFFF
    /**
     * The size is end minus start, 0xFFFFF - 0xF0000 = 0xFFFF (65535) bytes, so the byte at the
     * end address itself is not scanned.
     */
    static final int SMBIOS_RANGE_SIZE = SMBIOS_RANGE_END - SMBIOS_RANGE_START;

    static final int O_RDONLY = 0;
    static final int O_SYNC = 0x80;
    static final int PROT_READ = 1;

    static final int SEEK_CUR = 1;

    static final String MEM_FILE_PATH = "/dev/mem";

    private static final String SYS_FIRMWARE_EFI_SYSTAB = "/sys/firmware/efi/systab";
    private static final String SMBIOS3_PREFIX = "SMBIOS3=0x";
    private static final String SMBIOS_PREFIX = "SMBIOS=0x";

    @Override
    protected void retrieveRawData() {
        SMBiosEntryPoint entryPoint = getSMBiosEntryPoint();
        // Without an entry point no raw data is stored and an UnhandledException is raised;
        // otherwise the bytes read are trimmed to exactly the reported table length before being
        // stored.
        if (null != entryPoint) {
            mSmBiosRawData = Arrays.copyOfRange(
                    getSmBiosRawData(entryPoint.getStructureTableAddress(),
                            entryPoint.getStructureTableLength()), 0,
                    entryPoint.getStructureTableLength());
        } else {
            throw new UnhandledException(
                    "Can not get SMBios structure entry point!");
        }
    }

    @Override
    public SMBiosEntryPoint getSMBiosEntryPoint() {
        SMBiosEntryPoint entryPoint = null;
        int memSize = 0;
        
        int pageSize = CLibrary.INSTANCE.getpagesize();
        // Aligns the scan start down to a page boundary and widens the length by the same pad;
        // with a 4096-byte page 0xF0000 % 4096 is 0, so the scan starts at 0xF0000 and covers
        // 65535 bytes.
        int pad = SMBIOS_RANGE_START % pageSize;
        long startaddress = SMBIOS_RANGE_START - pad;
        memSize = SMBIOS_RANGE_SIZE + pad;
        IPhysicalMem phymem = new LinuxPhysicalMem();
        // first try and locate the smbios entry point from efi configuration
        if(FileUtil.isExist(SYS_FIRMWARE_EFI_SYSTAB)) {
        	// A result of -1 means no usable EFI address, and the legacy start and size computed
        	// above are kept.
        	long addressFromEFI = getEntryPointAddressFromEFI();
        	startaddress = addressFromEFI != -1 ? addressFromEFI : startaddress;
        	// Only 31 bytes are read at an EFI address, enough for the 3.x (24) or 2.x (31) entry
        	// point copied below.
        	memSize = addressFromEFI != -1 ? 31 : memSize;
        }
        byte[] ptr = phymem.getBytes(startaddress, memSize);
        if (logger.isDebugEnabled()) {
            logger.debug("start to find entry point at address : {} length: {} ", MemoryUtil.displayAddress(startaddress), memSize);
        }

        // The whole buffer is searched for the five-byte 3.x anchor before any 2.x match is
        // considered, so a 3.x entry point wins even if a 2.x one appears earlier. The bounds test
        // follows the first byte test, so later bytes are read only once i+4 lies inside the
        // buffer.
        for (int i = 0; i < memSize; i++) {
        	// try to find smbios 3 version first
			 if (ptr[i]==0x5F && 
	    			((i+4) < memSize) &&
	    			ptr[i+1]==0x53 &&
	    			ptr[i+2]==0x4D &&
	    			ptr[i+3]==0x33 &&
	    			ptr[i+4]==0x5F){
		    		if (logger.isDebugEnabled()) {
		                logger.debug("found smbios 3.x entry point at : {} ", MemoryUtil.displayAddress(i));
		            }
		    		entryPoint = new SMBios3EntryPoint(Arrays.copyOfRange(ptr,i,i+24));
		    		return entryPoint;
	    	}
        }
        
        for (int i = 0; i < memSize; i++) {

        	// A 2.x match needs the four-byte anchor plus a second five-byte anchor at offsets 16
        	// to 20; the first such match is returned as 31 bytes.
        	if (ptr[i]==0x5F && 
        			((i+3) < memSize) &&
        			ptr[i+1]==0x53 &&
        			ptr[i+2]==0x4D &&
        			ptr[i+3]==0x5F &&
        			((i+21) < memSize) &&
        			ptr[i+16]==0x5F &&
        			ptr[i+17]==0x44 &&
        			ptr[i+18]==0x4D &&
        			ptr[i+19]==0x49 &&
        			ptr[i+20]==0x5F){
        		//smbios entry point found along with the DMI block
        		logger.debug("found smbios 2.x entry point at : {} ", MemoryUtil.displayAddress(i));
        		entryPoint = new SMBiosEntryPoint(Arrays.copyOfRange(ptr,i,i+31));
        		return entryPoint;
        	}
        }
        return entryPoint;
    }

    /**
     * Opens /dev/mem with O_SYNC, maps the legacy range and walks it byte by byte through the JNA
     * Pointer. Unlike the scan above it keeps the last 2.x match rather than the first, and it
     * returns null when the open fails.
     */
    public SMBiosEntryPoint getSMBiosEntryPoint2() {
        SMBiosEntryPoint entryPoint = null;
        ByteBuffer buffer = null;
        ByteBuffer membuffer = null;
        Pointer ptr = null;
        int memSize = 0;
        int fhandle = CLibrary.INSTANCE.open(MEM_FILE_PATH, O_SYNC);
        if (fhandle < 0) {
            return entryPoint;
        }
        try {
            int pageSize = CLibrary.INSTANCE.getpagesize();
            int pad = SMBIOS_RANGE_START % pageSize;
            int startaddress = SMBIOS_RANGE_START - pad;
            memSize = SMBIOS_RANGE_SIZE + pad;
            ptr = CLibrary.INSTANCE.mmap(
                    Pointer.createConstant(0),
                    memSize,
                    PROT_READ,
                    2,
                    fhandle,
                    startaddress);
            for (int i = 0; i < memSize; i++) {

                if (ptr.getByte(i) == 0x5F && 
                		((i+3) < memSize) &&
                		ptr.getByte(i+1) == 0x53 &&
                		ptr.getByte(i+2) == 0x4D &&
                		ptr.getByte(i+3) == 0x5F &&
                		((i+21) < memSize) &&
                		ptr.getByte(i+16) == 0x5F &&
                		ptr.getByte(i+17) == 0x44 &&
                		ptr.getByte(i+18) == 0x4D &&
                		ptr.getByte(i+19) == 0x49 &&
                		ptr.getByte(i+20) == 0x5F){
                    entryPoint = new SMBiosEntryPoint(ptr.getByteArray(i, 31));
                }
            }

        } finally {

            // The descriptor is closed and the mapping released in the finally block, so both
            // happen whether or not the scan throws.
            if (fhandle > 0)
                CLibrary.INSTANCE.close(fhandle);

            clear(buffer);
            clear(membuffer);
            if (null != ptr) {
                CLibrary.INSTANCE.munmap(ptr, memSize);
            }
        }
        return entryPoint;
    }

    /*
     * this function gets SMBios data from physical memory.
     */
    private byte[] getSmBiosRawData(long aStartAddress, int aSize) {
        IPhysicalMem phymem = new LinuxPhysicalMem();
        return phymem.getBytes(aStartAddress, aSize);
    }

    /**
     * Locate the smbios entry point from efi configuration
     * @return entry point address if able to find;  -1 if failed
     */
    private long getEntryPointAddressFromEFI() {
    	// Reads the whole systab file, splits it into lines and asks findAddress for the 3.x
    	// address first and the 2.x address second. An IOException or a malformed hex value is
    	// logged and turned into -1; a malformed 3.x value ends the lookup there, so the 2.x
    	// prefix is not tried.
    	try {
			String[] lines = StringUtil.splitToLines
									(FileUtil.getContent
											(new File(SYS_FIRMWARE_EFI_SYSTAB)));
			long address = findAddress(lines, SMBIOS3_PREFIX);
			return address != -1 ? address : findAddress(lines, SMBIOS_PREFIX);
		} catch (IOException| NumberFormatException e) {
			logger.error("", e);
		}
    	return -1;
    }

    /*
     * within the 'lines' array, attempt to locate the string in the form of "smbiosVerPrefix=0x1234"
     * where smbiosVerPrefix is specified while 1234 represents a hex value
     * @return the address on success; -1 otherwise
     */
	private static long findAddress(String[] lines, String smbiosVerPrefix) {
		int found = -1;
		for(String line: lines){
			found = line.indexOf(smbiosVerPrefix); 
			if(found != -1) {
				// The value is cut from the prefix length to the line end, which relies on the
				// prefix starting the line: "SMBIOS3=0x7f8e1000" gives "7f8e1000", parsed as hex
				// 0x7F8E1000. The 2.x prefix never matches a 3.x line because the characters after
				// SMBIOS differ.
				return Long.valueOf(line.substring(smbiosVerPrefix.length(),line.length()), 16); 
			}
		}
		return -1;
	}
}
