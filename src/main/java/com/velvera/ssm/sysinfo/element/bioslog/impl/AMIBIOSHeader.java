/*
 * Locates an AMI BIOS header in physical memory and derives the BIOS block size and the supported
 * NVRAM size. Results go into static fields that AMIBiosLogReader reads. findLogBaseAddress must
 * run first. It takes the ROM size from SMBIOS type 0 and, from that size, chooses how getDWORD
 * assembles multi-byte values. It then scans upward from 0xFFF00000 for the signature followed by
 * the core version bytes and reads the header fields. Next it follows the module chain to the
 * image information module, and then follows its sections to the BIOS section. Because all state
 * is static, one result is shared by the whole process.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.Converter;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.exception.InternalErrorException;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.table.Type0;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AMIBIOS buffer structure
 *
 */
public class AMIBIOSHeader {
	private static Logger logger = LoggerFactory.getLogger(AMIBIOSHeader.class);
	
	/**
	 * 0xFFFFFFFF; getImageInformationModule stops walking when a next-module address equals this
	 * value.
	 */
	private static long MEM_RANGE_END = Long.valueOf("ffffffff", 16);
	
	/* AMI BIOS header information */
	public static final byte[] AMIBIOSSignature = new byte[] { 0x41, 0x4D, 0x49, 0x42, 0x49, 0x4F, 0x53, 0x43 };
	/**
	 * Appended directly after AMIBIOSSignature, so both are found as one 12-byte pattern in a
	 * single scan.
	 */
	public static final byte[] CoreBIOSVersion = new byte[] { 0x30, 0x38, 0x30, 0x30 };
	/**
	 * Compared with bytes 2 to 4 of each section header in getBIOSSection.
	 */
	public static final byte[] BIOSSection = new byte[] { 0x30, 0x08, 0x01 };
	/**
	 * Size of a module header. Adding it to a module address gives the module's first section; it
	 * also sets the 13-byte read of the BIOS section.
	 */
	public static final int IMAGE_INFORMATION_MODULE_HEADER_LENGTH = 12;
	
	/* memory offset */
	private static int MEM_TYPE_1 = 0;
	private static int MEM_TYPE_2 = 1;
	/**
	 * Decides whether getDWORD uses getDWORD1 or getDWORD2. findLogBaseAddress overwrites it
	 * before any getDWORD call.
	 */
	private static int DEFAULT_MEM_TYPE = MEM_TYPE_2;
	
	/* header information */
	public static long ROMImageSize = -1;
	/**
	 * -1 until findLogBaseAddress runs, 0 when the type 0 lookup fails, otherwise a size in bytes.
	 */
	public static long BIOSImageLength = 0;
	public static long BIOSChecksum = 0;
	
	/* Image information */
	protected static long AddressOf1StModule = 0;
	
	/**
	 * 0 means no search has run yet, which AMIBiosLogReader.find checks; -1 means the scan found
	 * nothing.
	 */
	protected static long SignatureAddress = 0;
	
	/* For tracking... */
	private static List<Long> mAddressOfModules = new ArrayList<Long>();
	/**
	 * Collects every module address visited by getImageInformationModule. Nothing in this class
	 * clears it, so repeated walks keep appending.
	 */
	private static long mImageInfoModuleAddress = 0;
	private static long mBiosSectionAddress = 0;
	
	/* Bios Section information */
	protected static long BiosBlockSize = 0;
	/**
	 * Both stay 0 whenever findLogBaseAddress returns early; AMIBiosLogReader treats a 0 in either
	 * as "no log".
	 */
	protected static long BiosSupportedNVRAM = 0;
	
	/* Utility */
	public static boolean mFoundLogBaseAddress = true;
	private static IPhysicalMem mPhysicalMem = null;

	static {
		// The platform check runs once, at class load, and the chosen implementation serves every
		// memory read here.
		mPhysicalMem = (PlatformUtil.isLinux()) ? new LinuxPhysicalMem() : new WindowsPhysicalMem();
	}
	
	/**
	 * Exceptions from the module and section walks are not caught here, so they reach the caller.
	 */
	public static void findLogBaseAddress() {
		/* decide which memory mapping is used from the ROM image size */
		try {
			ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
			List<ISmBiosTable> dmiType0 = smBios.getTablesByType(0);
			
			// The type 0 ROM size is in KB, so 1024 gives 1,048,576 bytes. Any failure (no table,
			// empty list, wrong type) is caught and turned into 0, which skips the whole scan.
			ROMImageSize = ((Type0)dmiType0.get(0)).getBiosRomSize() * 1024L;
		} catch (Throwable t) {
			ROMImageSize = 0;
		}
		logger.info("ROM Image Size = {}", ROMImageSize);
		if (ROMImageSize == 0) {
			return;
		}
		
		// Only a ROM of exactly 1 MiB uses the getDWORD2 layout; every other size uses getDWORD1.
		DEFAULT_MEM_TYPE = (ROMImageSize == 1024 * 1024) ? MEM_TYPE_2 : MEM_TYPE_1;
		logger.info("DEFAULT MEM TYPE = {}", DEFAULT_MEM_TYPE);
		
		long start = System.currentTimeMillis();
		
		byte[] signatures = new byte[AMIBIOSSignature.length + CoreBIOSVersion.length];
		System.arraycopy(AMIBIOSSignature, 0, signatures, 0, AMIBIOSSignature.length);
		System.arraycopy(CoreBIOSVersion, 0, signatures, AMIBIOSSignature.length, CoreBIOSVersion.length);
		
		logger.debug("Try to find signatures...");
		// 0xFFF00000 is the start of the last MiB below 4 GiB.
		long startScan = Long.valueOf("fff00000", 16);
		SignatureAddress = mPhysicalMem.find(startScan, signatures);
		logger.info("AMIBIOS Signature Address = {}", MemoryUtil.displayAddress(SignatureAddress));
		if (SignatureAddress == -1) {
			logger .error("Fails to find AMIBIOS Signature Address.");
			return;
		}
		
		logger.debug("Try to get header ...");
		// Reads 22 bytes: the 12 pattern bytes plus 10 header bytes, so indices 12 to 21 are
		// valid.
		byte[] headers = mPhysicalMem.getBytes(SignatureAddress, AMIBIOSSignature.length + CoreBIOSVersion.length + 10);
		
		// Joins the hex text of byte 13 and then byte 12 and parses the result as one number, so
		// byte 13 is the high part.
		BIOSImageLength = Long.valueOf(ByteUtil.toHexString(headers[13]) + ByteUtil.toHexString(headers[12]), 16);
		// getDWORD reads down four bytes from the given index: the checksum comes from bytes 14 to
		// 17, and the first module address from bytes 18 to 21.
		BIOSChecksum = getDWORD(headers, 17);
		AddressOf1StModule = getDWORD(headers, 21);
		
		logger.debug("Try to get Image information Module...");
		mImageInfoModuleAddress = getImageInformationModule();
		logger.info("Image information  = {}", MemoryUtil.displayAddress(mImageInfoModuleAddress));
		
		logger.debug("Try to get bios section...");
		mBiosSectionAddress = getBIOSSection(mImageInfoModuleAddress);
		logger.info("Bios Section Address = {}", mBiosSectionAddress);

		logger.debug("Try to get bios section data...");
		// Thirteen bytes make index 12 readable, so the NVRAM value uses bytes 9 to 12 and the
		// block size uses bytes 5 to 8. Both always go through getDWORD1, whatever the mem type.
		byte[] biosSection = mPhysicalMem.getBytes(mBiosSectionAddress, IMAGE_INFORMATION_MODULE_HEADER_LENGTH + 1);

		logger.debug("Try to get bios size...");
		BiosBlockSize = getDWORD1(biosSection, 8);
		BiosSupportedNVRAM = getDWORD1(biosSection, 12);
		logger.debug("Bios Block Size = {}", BiosBlockSize);
		logger.debug("Bios Supported NVRAM = {}", BiosSupportedNVRAM);
		
		long executionTime = System.currentTimeMillis() - start;
		
		logger.debug("diff = {}", executionTime);
	}
	
	/**
	 * The signature and version lines are fixed text, not read from memory; the other values are
	 * only meaningful after findLogBaseAddress.
	 */
	public static String getBiosHeaderInformation() {
		StringBuilder sb = new StringBuilder();
		sb.append("=============== AMI BIOS Header Structure =============").append("\n");
		sb.append("AMIBIOS Signature = ").append("AMIBIOSC").append("\n");
		sb.append("AMIBIOS Signature Address = ").append(MemoryUtil.displayAddress((SignatureAddress))).append("\n");
		sb.append("Core BIOS Version = ").append("0800").append("\n");
		sb.append("Length of BIOS Image in QWords = ").append(BIOSImageLength).append("\n");
		sb.append("BIOS Checksum = ").append(MemoryUtil.displayAddress(BIOSChecksum)).append("\n");
		sb.append("Address of 1st module = ").append(MemoryUtil.displayAddress(AddressOf1StModule)).append("\n");
		return sb.toString();
	}
	
	/**
	 * Numbers every tracked module from 1, then prints the first module address again after the
	 * list.
	 */
	public static String getBiosSectionInformation() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("=============== Finding... Image Information Module =============").append("\n");

		int i = 1;
		for(long aAddress : mAddressOfModules) {
			sb.append("Address of " + i++ + "st module = ").append(MemoryUtil.displayAddress(aAddress)).append("\n");
		}
		sb.append("Address of 1st module = ").append(MemoryUtil.displayAddress(AddressOf1StModule)).append("\n");

		sb.append("=============== Finding... BIOS Section =============").append("\n");
		sb.append("Image Information Module = ").append(MemoryUtil.displayAddress(mImageInfoModuleAddress)).append("\n");
		sb.append("BIOS Section Address = ").append(MemoryUtil.displayAddress(mBiosSectionAddress)).append("\n");
		sb.append("BIOS Block Size = ").append(MemoryUtil.displayAddress(BiosBlockSize)).append("\n");
		sb.append("BIOS Supported NVRAM = ").append(MemoryUtil.displayAddress(BiosSupportedNVRAM)).append("\n");
		return sb.toString();
	}
	
	/**
	 * Reads 7 bytes per module. It stops successfully when bytes 0 to 3 are all 0xFF or when byte
	 * 6 prints as "80". Otherwise the next address comes from bytes 0 to 3 and is mapped into
	 * memory. After 100 hops, or when the next address equals MEM_RANGE_END, it throws
	 * InternalErrorException. The returned value is the found module plus its 12-byte header.
	 */
	private static long getImageInformationModule() {
		long nextAddress = 0;
		long baseAddress =  0;
		
		baseAddress = addressInMemory(AddressOf1StModule);
		mAddressOfModules.add(AddressOf1StModule);
		logger.debug("Address of 1st module = {}", MemoryUtil.displayAddress(AddressOf1StModule));
		
		final int NEXT_DWORD_OFFSET = 3;
		
		boolean isFound = false;
		
		int i = 0;
		while ((nextAddress != MEM_RANGE_END) || (nextAddress > MEM_RANGE_END)) {
			
			if (i >= 100) {
				break;
			}
			
			byte[] nextModule = mPhysicalMem.getBytes(baseAddress, 7);
			if (isFFFF(nextModule, NEXT_DWORD_OFFSET) || ByteUtil.toHexString(nextModule[6]).equals("80")) {
				isFound = true;
				break;
			}
			
			i++;
			nextAddress = getDWORD(nextModule, NEXT_DWORD_OFFSET);
			mAddressOfModules.add(nextAddress);
			logger.debug("Address of Nst module = {}", MemoryUtil.displayAddress(nextAddress));

			baseAddress = addressInMemory(nextAddress);
		}
		
		if (!isFound) {
			throw new InternalErrorException("Fails to find image information module from [" + MemoryUtil.displayAddress(baseAddress) + "].");
		}
		
		logger.debug("Address of image information module = {}", MemoryUtil.displayAddress(baseAddress));
		baseAddress = baseAddress + IMAGE_INFORMATION_MODULE_HEADER_LENGTH;
		logger.info("Address of 1st section = {}", MemoryUtil.displayAddress(baseAddress));
		
		return baseAddress;
	}
	
	/**
	 * Maps a ROM-relative address into the top of the 4 GiB space. With a 1 MiB ROM (0x100000),
	 * 0x200 becomes 0x100000000 + 0x200 - 0x100000 = 0xFFF00200.
	 */
	private static long addressInMemory(long aAddress) {
		long address = aAddress + Long.valueOf("100000000", 16) - ROMImageSize;
		return address;
	}
	
	/**
	 * Reads 5 bytes per section and matches bytes 2 to 4 against BIOSSection. If bytes 0 and 1 are
	 * both 0xFF, the walk ends as not found. Otherwise bytes 0 and 1 give an offset that is added
	 * to the first-section address, not to the current one. It gives up and throws after 20 hops.
	 */
	private static long getBIOSSection(long aImageInfoModuleAddr) {
		long baseAddress = aImageInfoModuleAddr;
		
		boolean isEnd = false;
		
		boolean isFound = false;
		
		int i = 0;
		while ((!isEnd) && (i < 20)) {		
			byte[] nextModule = mPhysicalMem.getBytes(baseAddress, 5);
			if ((nextModule[2] == BIOSSection[0]) && 
				(nextModule[3] == BIOSSection[1]) && 
				(nextModule[4] == BIOSSection[2]) ) {
				isFound = true;
				break;
			}
			
			if (isFFFF(nextModule, 1)) {
				isEnd = true;
				break;
			}
			
			i++;
			baseAddress = aImageInfoModuleAddr + Converter.getShortValue(nextModule[0],  nextModule[1]);
			logger.debug("Nst section = {}", MemoryUtil.displayAddress(baseAddress));
		}
		
		if (isEnd || (!isFound)) {
			throw new InternalErrorException("Fails to find BIOS section from [" + MemoryUtil.displayAddress(baseAddress) + "].");
		} 
		
		return baseAddress;
	}
	
	/**
	 * Relies on DEFAULT_MEM_TYPE, so the result depends on findLogBaseAddress having set it for
	 * the current ROM size.
	 */
	private static long getDWORD(byte[] aBiosSectionBytes, int aHighIdx) {
		if (MEM_TYPE_1 == DEFAULT_MEM_TYPE) {
			return getDWORD1(aBiosSectionBytes, aHighIdx);
		}
		
		return getDWORD2(aBiosSectionBytes, aHighIdx);
	}
	
	/**
	 * Takes four bytes from aHighIdx downward; for example, index 8 yields bytes 8, 7, 6, 5,
	 * highest index first. It then hands their hex text to MemoryUtil.hexStringToLong.
	 */
	private static long getDWORD1(byte[] aBiosSectionBytes, int aHighIdx) {
		String[] biosBlockSize = new String[4];
	
		for(int i = 0; i < biosBlockSize.length; i++) {
			biosBlockSize[i] = ByteUtil.toHexString(aBiosSectionBytes[aHighIdx]);
			--aHighIdx;
		}
		
		return MemoryUtil.hexStringToLong(biosBlockSize);
	}
	
	/**
	 * Prints the default Object text of a new instance; it does not run findLogBaseAddress.
	 */
	public static void main(String[] args) {
		AMIBIOSHeader ami = new AMIBIOSHeader();
		
		System.out.println(ami.toString());
	}

	/**
	 * Builds a high value from bytes aHighIdx and aHighIdx-1, passing "0" as the third argument,
	 * and a low value from the next two bytes down. It returns their sum; aHighIdx must be at
	 * least 3.
	 */
	private static long getDWORD2(byte[] aBiosSectionBytes, int aHighIdx) {
		String high = StringUtil.apendStrings(
				Converter.byteToHex(aBiosSectionBytes[aHighIdx]), 
				Converter.byteToHex(aBiosSectionBytes[aHighIdx - 1]),
				"0"
		);

		String low = StringUtil.apendStrings(
			Converter.byteToHex(aBiosSectionBytes[aHighIdx - 2]),
			Converter.byteToHex(aBiosSectionBytes[aHighIdx - 3]),
			""
		);

		return Long.valueOf(high, 16) + Long.valueOf(low, 16);
	}
	
	/**
	 * True only when every byte from index 0 through aHighIdx is 0xFF; for example, index 3 checks
	 * four bytes. An array too short for the index throws instead of returning false.
	 */
	private static boolean isFFFF(byte[] aBytes, int aHighIdx) {
		boolean isFFFF = true;
		
		if (aBytes.length <= aHighIdx) {
			throw new InternalErrorException("Fails to know if FFFF reaches.");
		}
		
		for (int i = aHighIdx; i >= 0; i--) {
			if ((byte) 0xFF != aBytes[i]) {
				isFFFF = false;
				break;
			}
		}
		
		return isFFFF;
	}
	
	
}
