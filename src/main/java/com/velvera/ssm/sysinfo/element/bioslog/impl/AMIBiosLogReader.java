/*
 * Reads BIOS event-log records from physical memory and hands them to DMIEventLogMgr for parsing.
 * The log base counts down from 4 GiB by the block and NVRAM sizes that AMIBIOSHeader computed.
 * The type 15 log data start offset is added to it. The 16-byte log header is probed at two fixed
 * offsets first; if both fail, a range is scanned in 16-byte steps. The NVRAM-sized record area
 * right after the header is what gets parsed.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.element.bioslog.IBiosLogReader;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type15;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMIBiosLogReader implements IBiosLogReader {
	/**
	 * Offsets from the range start: 0xC000 is tried first and 0xB000 second. The header is
	 * expected 16 bytes before each.
	 */
	private static String MEM_OFFSET_1 = "C000";
	private static String MEM_OFFSET_2 = "B000";

	/**
	 * A header slot is recognised only by its first byte matching this value.
	 */
	public static final byte[] LogHeaderSignature = new byte[] { 0x01 };
	public static final int LOG_HEADER_LENGTH = 16;
	
	private Logger logger = LoggerFactory.getLogger(AMIBiosLogReader.class);
	
	private Type15 mType15 = null;
	private IPhysicalMem mPhysicalMem = null;
	
	/**
	 * Leaves mType15 null when the provider has no type 15 table; in that case the no-argument
	 * find path returns an empty list.
	 */
	public AMIBiosLogReader(IPhysicalMem aPhysicalMem) {
		this.mPhysicalMem = aPhysicalMem;
		
		ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
		List<ISmBiosTable> dmiType15 = smBios.getTablesByType(15);
		if (null != dmiType15 && 0 != dmiType15.size()) {
			mType15 = (Type15) dmiType15.get(0);
		}
	}
	
	/**
	 * Rejects a null table right away, so readers built this way always carry one.
	 */
	public AMIBiosLogReader(IPhysicalMem aPhysicalMem, Type15 aType15) {
		this.mPhysicalMem = aPhysicalMem;
		this.mType15 = aType15;
		
		if (null == mType15) {
			throw new InternalErrorException("Fails to get DMI Type 15.");
		}
	}
	
	public static void main(String[] args) {
		IPhysicalMem physicalMem = (PlatformUtil.isLinux()) ? new LinuxPhysicalMem() : new WindowsPhysicalMem();
		AMIBiosLogReader logReader = new AMIBiosLogReader(physicalMem);
		List<DMIEventLog> logs = logReader.find();
		
		System.out.println("Total " + logs.size() + " logs are found."); 
	}
		
	@Override
	public List<DMIEventLog> find() {
		if (0 == AMIBIOSHeader.SignatureAddress) {
			AMIBIOSHeader.findLogBaseAddress();
		}
		
		logger.debug("BiosHeaderInformation = {} ", AMIBIOSHeader.getBiosHeaderInformation());
		logger.debug("BiosSectionInformation = {}", AMIBIOSHeader.getBiosSectionInformation());
		
		if (-1 == AMIBIOSHeader.SignatureAddress) {
			return new ArrayList<DMIEventLog>();
		}
		
		return parseElog();	
	}
	
	/**
	 * Skips AMIBIOSHeader entirely and uses the caller's base address and size with the type 15
	 * data offset.
	 */
	public List<DMIEventLog> find(long aLogBaseAddress, int aBiosSupportedNVRAM) {
		return parseElog(aLogBaseAddress, mType15.getLogDataStartOffset(), aBiosSupportedNVRAM);
	}
	
	/**
	 * With a block size of 0x100000 and NVRAM of 0x10000, the log starts at 0x100000000 - 0x110000
	 * = 0xFFEF0000.
	 */
	private List<DMIEventLog> parseElog() {
		long biosBlockSize = AMIBIOSHeader.BiosBlockSize;
		long biosSupportedNVRAM = AMIBIOSHeader.BiosSupportedNVRAM;
		
		if ((0 == biosBlockSize) || (0 == biosSupportedNVRAM)) {
			return  new ArrayList<DMIEventLog>();
		}
		
		logger.debug("ROMImageSize = {} ", AMIBIOSHeader.ROMImageSize);
			
		long logStartAddress = Long.valueOf("100000000", 16);
			
		logStartAddress = logStartAddress - (biosBlockSize + biosSupportedNVRAM);
			
		if (null == mType15) {
			return new ArrayList<DMIEventLog>();
		}
			
		return parseElog(logStartAddress, mType15.getLogDataStartOffset(), (int)biosSupportedNVRAM);
	}
	
	private List<DMIEventLog> parseElog(long aLogBaseAddress, long aLogDataOffset, int aBiosSupportedNVRAM) {
		logger.info("LOG baseAddress = {} ", MemoryUtil.displayAddress(aLogBaseAddress));
		logger.info("LOG dataOffset = {} ", MemoryUtil.displayAddress(aLogDataOffset));

		long rangeOfStart = aLogBaseAddress + aLogDataOffset;
		long logHeaderAddress = -1;
		long logRecordAddress = -1;
		byte[] dataWithFixedRange;

		// First, try to find log header address in fixed range.
		logHeaderAddress = rangeOfStart + Long.valueOf(MEM_OFFSET_1, 16) - LOG_HEADER_LENGTH;
		dataWithFixedRange = mPhysicalMem.getBytes(logHeaderAddress, LOG_HEADER_LENGTH);

		if (-1 == findLogHeader(dataWithFixedRange)) {
			logHeaderAddress = rangeOfStart + Long.valueOf(MEM_OFFSET_2, 16) - LOG_HEADER_LENGTH;
			dataWithFixedRange = mPhysicalMem.getBytes(logHeaderAddress, LOG_HEADER_LENGTH);

			// Second, try to find log header address within specific range.
			if (-1 == findLogHeader(dataWithFixedRange)) {
				// The search covers NVRAM plus 0xC000 bytes from the range start, and the matching
				// slot's offset is added back to that start.
				int rangeOfSize = aBiosSupportedNVRAM + Integer.valueOf(MEM_OFFSET_1, 16);
				
				byte[] dataWithSearchRange = mPhysicalMem.getBytes(rangeOfStart, rangeOfSize);
				int found = findLogHeader(dataWithSearchRange);

				if (-1 == found) {
					logger.error("Fails to find BIOS log header from memory [{}].", MemoryUtil.displayAddress(rangeOfStart));
					return new ArrayList<DMIEventLog>();
				} else {
					logHeaderAddress = rangeOfStart + found;
					logger.debug("Find BIOS log header by seaching range.");
				}
			} else {
				logger.debug("Find BIOS log header by using fixed range [{}].", MEM_OFFSET_2);
			}
		} else {
			logger.debug("Find BIOS log header by using fixed range [{}].", MEM_OFFSET_1);
		}

		// Records begin right after the 16-byte header, and exactly NVRAM-size bytes are read.
		logRecordAddress = logHeaderAddress + LOG_HEADER_LENGTH;
		logger.info("LOG record Address = {} ", MemoryUtil.displayAddress(logRecordAddress));
		
		byte[] logBytes = mPhysicalMem.getBytes(logRecordAddress, aBiosSupportedNVRAM);
		return DMIEventLogMgr.getInstance().parseLog(logBytes);
	}
	
	/**
	 * Checks the first byte of each 16-byte slot and returns the first matching offset, or -1. A
	 * 16-byte array therefore tests only index 0.
	 */
	private int findLogHeader(byte[] aData) {
		int found = -1;
		for (int i = 0; i < aData.length; i += LOG_HEADER_LENGTH) {
			if (aData[i] == LogHeaderSignature[0]) {
				found = i;
				break;
			}
		}

		return found;
	}
	
}
