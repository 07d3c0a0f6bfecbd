/*
 * Reads and searches physical memory on Linux by opening /dev/mem and mapping page-aligned windows
 * of it through native C library calls. getBytes copies one block out of a single mapping. find
 * walks the address range in fixed-size windows, mapping and unmapping one window at a time, until
 * the keyword appears. The static scan bounds are fixed when the class loads, and the start bound
 * depends on whether the OS is 64-bit. main and the test methods are a console harness that prints
 * hex and character dumps.
 */
package com.velvera.ssm.sysinfo.core.impl;

import com.sun.jna.Pointer;
import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.sysinfo.core.CLibrary;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.element.bioslog.impl.AMIBIOSHeader;
import com.velvera.ssm.sysinfo.element.bioslog.impl.DMIEventLogMgr;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a common purpose physical memory reader/searcher for all CPU
 * architectures of linux platform. With inputted memory start address, and byte
 * array to search, find() methods would return memory address shift of this
 * byte array.
 * 
 */
public class LinuxPhysicalMem implements IPhysicalMem {

    private static long MEM_RANGE_START;
    /**
     * The upper scan bound is 0xffffffff, the top of a 32-bit address space; find stops stepping
     * once its window start passes it.
     */
    private static long MEM_RANGE_END = Long.valueOf("ffffffff", 16);
    private static final int MEM_RANGE_STEP = 128 * 1024;           // 128 KB
    private static String MEM_PATH = "/dev/mem";

    private static Logger logger = LoggerFactory.getLogger(LinuxPhysicalMem.class);

    // The default scan start address depends on whether the OS is 64-bit.
    static
    {
        boolean is64BitOS = PlatformUtil.is64BitLinux();
        if ( !is64BitOS )
            MEM_RANGE_START = Long.valueOf("f0000", 16);
        else
            MEM_RANGE_START = Long.valueOf("f0000000", 16);
    }

    /**
     * Arguments are the command in hex, the base address in hex and the dump size in decimal.
     * Command 1 searches for both signatures from the base and dumps size bytes at each hit; any
     * other command dumps size bytes at the base.
     */
    public static void main(String[] argv) throws IOException {
        // For Testing
        AMIBIOSHeader.findLogBaseAddress();

        long cmd = Long.valueOf(argv[0], 16);
        long startScan = Long.valueOf(argv[1], 16);
        System.out.println("Scan from  = " + startScan);
        System.out.println("longvalue  = " + Long.valueOf(argv[1], 16));
        long start = System.currentTimeMillis();



        long executionTime = System.currentTimeMillis() - start;
        System.out.println("diff = " + executionTime);


        long baseAddress = Long.valueOf(argv[1], 16);
        int size = Integer.parseInt(argv[2]);

        LinuxPhysicalMem meminfo = new LinuxPhysicalMem();

        byte[] signatures = new byte[] { 0x5f, 0x53, 0x4d, 0x33, 0x5f };
        byte[] signatures2 = new byte[] { 0x5f, 0x53, 0x4d, 0x5f };

        long found1 = -1;
        long found2 = -1;
        if (cmd == 1) {
            found1 = meminfo.testFind(baseAddress, signatures);
            found2 = meminfo.testFind(baseAddress, signatures2);

            if (found1 != -1) 
                meminfo.testDump(found1, size);

            if (found2 != -1) 
                meminfo.testDump(found2, size);

        }
        else
            meminfo.testDump(baseAddress, size);

    }

    /**
     * @param size
     *            The size of byte block to dump.
     * 
     **/
    public void testDump(long addr, int size) {

        byte[] bb = null;
        bb = getBytes(addr, size);
        dump(addr, bb);
    }

    public void testParse(long aBaseAddress, int size) {
        byte[] bb = getBytes(aBaseAddress, size);
        parse(bb);
    }

    private void parse(byte[] bb) {
        List<DMIEventLog> logs = DMIEventLogMgr.getInstance().parseLog(bb);
        for ( DMIEventLog log : logs ) 
            System.out.println(log.toString());
    }
    /**
     * @param keyword
     *            the info to helps find memory address the shift string.
     **/
    public long testFind(long aBaseAddress, byte[] keyword) {

        System.out.print("Finding signatures ( " + keyword.length
                + " characters: ");
        for (byte signature : keyword) 
            System.out.print(signature + " ");
        System.out.println(")...");

        long found = find(aBaseAddress, keyword);
        System.out.println("found = " + Long.toHexString(found));

        return found;
    }

    /**
     * @param aBaseAddress
     *            The memory block address to read.
     * @param size
     *            The size of byte block to read.
     * @return byte[] memory block data.
     * 
     **/
    @Override
    public byte[] getBytes(long aBaseAddress, int size) {

        int fhandle = -1;
        byte[] content = new byte[size];

        int memSize = 0;
        Pointer ptr = null;

        try {

            // A descriptor of 0 or less counts as failure here; the method then returns the
            // zero-filled array without mapping anything.
            fhandle = CLibrary.INSTANCE.open(MEM_PATH, 128);

            if (fhandle > 0) {

                int pageSize = CLibrary.INSTANCE.getpagesize();
                // mmap needs a page-aligned offset, so the address is rounded down and the mapping
                // is widened by the remainder. For example, address 0xf0010 with 4096-byte pages
                // gives pad 0x10, a mapping start of 0xf0000 and a memSize of size + 16.
                long pad = aBaseAddress % pageSize;
                long startaddress = aBaseAddress - pad;

                memSize = size + (int) pad; 
                ptr = CLibrary.INSTANCE.mmap(Pointer.createConstant(0),
                        memSize, 1, 2,
                        fhandle, startaddress);

                // Reading from offset pad skips the alignment bytes, so content[0] is the byte at
                // aBaseAddress itself.
                System.arraycopy(ptr.getByteArray(pad, size), 0, content, 0, size);
            }
        }
        catch (Throwable e) {
            logger.error("Fails to get BIOS from address " + MemoryUtil.displayAddress(aBaseAddress), e);

        } finally {

            if (fhandle > 0) {
                // Unmapping with the same memSize used to map it releases the whole widened
                // region.
                if (null != ptr)
                    CLibrary.INSTANCE.munmap(ptr, memSize);

                logger.debug("Close file handle.");
                CLibrary.INSTANCE.close(fhandle);
            }
        }

        logger.debug("Exit getbytes()");

        return content;
    }

    /**
     * This runs a naive first-match scan over a byte array and returns the offset within
     * rangeBytes, not a memory address. It returns -1 when the keyword is empty or longer than the
     * range.
     */
    public long findFromBytes(byte[] rangeBytes, byte[] keyword) {

        boolean isFound = false;
        int found = -1;

        for (int j = 0; j <= rangeBytes.length - keyword.length; j++) {
            for (int k = 0; k < keyword.length; k++) {
                if (rangeBytes[j + k] != keyword[k]) {
                    isFound = false;
                    break;
                } else
                    isFound = true;
            }

            if (isFound) {
                found = j;
                break;
            }
        }

        return found;
    }

    /**
     * @param keyword the byte sequence to find.
     * @return The address where the sequence starts, or -1 if not found.
     **/
    @Override
    public long find(byte[] keyword) {
        return find(MEM_RANGE_START, keyword);
    }

    // Searching up to aEndAddress is not supported.
    public long find(long aBaseAddress, long aEndAddress, byte[] aKeyword) {
        return -1;
    }

    /**
     * Unlike findFromBytes, this throws native errors out to the caller, but the finally block
     * still closes the descriptor.
     */
    @Override
    public long find(long aBaseAddress, byte[] aKeyword) {

        int fhandle = -1;
        boolean isFound = false;
        long found = -1;

        try {
            fhandle = CLibrary.INSTANCE.open(MEM_PATH, 128);

            if (fhandle > 0) {
                // Each pass maps a 128 KB window starting at i. Windows are unmapped before the
                // next one is mapped, so only one mapping is held at a time.
                for (long i = aBaseAddress; i <= MEM_RANGE_END; i += MEM_RANGE_STEP) {

                    final long pad = i % CLibrary.INSTANCE.getpagesize();
                    // The window is widened by pad so that it still reaches i + MEM_RANGE_STEP
                    // after being aligned down to a page boundary.
                    final int memSize = MEM_RANGE_STEP + (int) pad;
                    long startaddress = i - pad;

                    logger.debug("pad = {} ", pad);
                    logger.debug("memSize = {}", memSize);
                    logger.debug("startaddress = {}", startaddress);

                    final Pointer ptr = CLibrary.INSTANCE.mmap(Pointer
                            .createConstant(0), memSize, 1,
                            2, fhandle, startaddress);

                    // Scanning starts at the aligned start, so on the first window a match may be
                    // reported up to pad bytes below aBaseAddress.
                    for (long j = 0; j <= memSize - aKeyword.length; j++) {
                        for (int k = 0; k < aKeyword.length; k++) {
                            if (ptr.getByte(j + k) != aKeyword[k]) {
                                isFound = false;
                                break;
                            } else
                                isFound = true;
                        }

                        if (isFound) {
                            // Adding the offset j to startaddress, rather than to i, turns the
                            // window offset into an absolute physical address.
                            found = startaddress + j;
                            break;
                        }
                    }

                    if (null != ptr) {
                        logger.debug("Unmap memory.");
                        CLibrary.INSTANCE.munmap(ptr, memSize);
                    }                   
                    // The window is unmapped before breaking out, so a hit does not leave a
                    // mapping behind.
                    if (isFound)
                        break;
                }
            }
        }
        finally {

            if (fhandle > 0) 
                CLibrary.INSTANCE.close(fhandle);
        }

        return found;
    }

    /**
     * @param bb
     *            The memory block data to dump.
     **/
    private void dump(long aBaseAddress, byte[] bb) {

        // Prints rows of 16 bytes, each as a hex line and then a character line, both prefixed
        // with the row address. Bytes outside 0x20 to 0x7e show as a dot.
        for (int i = 0;; i += 16) {

            System.out.printf("%s: ", Long.toHexString(aBaseAddress + i));

            for (int j = 0; j < 16; j++) {
                final int k = i + j;
                if (k >= bb.length) break;

                System.out.printf(" %02x", bb[k]);
            }

            System.out.println();
            System.out.printf("%s: ", Long.toHexString(aBaseAddress + i));

            for (int j = 0; j < 16; j++) {
                final int k = i + j;
                // The method returns only here, on the character line. When bb.length is a
                // multiple of 16, for example 16, one further row is printed with only its address
                // prefixes before it returns.
                if (k >= bb.length) {
                    System.out.println();
                    return;
                }

                final byte b = bb[k];
                System.out.printf("  %c", b >= 0x20 && b < 0x7f ? b : '.');
            }

            System.out.println();
        }
    }
}
