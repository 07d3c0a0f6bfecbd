/*
 * Reads the BIOS event log area out of physical memory and parses it into DMIEventLog records. The
 * log's location and size come from an SMBIOS Type 15 table, which is either found at construction
 * or passed in. The bytes are fetched through the given IPhysicalMem and handed to the shared
 * DMIEventLogMgr for parsing. find() derives the address, length and header offset from the table
 * itself. The two-argument find takes the address and length from the caller and only the data
 * start offset from the table.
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

public class AptioAMIBiosLogReader implements IBiosLogReader
{
    private Logger logger = LoggerFactory.getLogger(AMIBiosLogReader.class);
    /**
     * Number of header bytes that precede the first record when the log header format is 1.
     */
    private static int LOG_TYPE1_HEADER_LEN = 0x10;
    private Type15 mType15 = null;
    private IPhysicalMem mPhysicalMem = null;

    /**
     * Uses the first Type 15 table. Both find methods need it; with no table mType15 stays
     * null and find() returns an empty list.
     */
    public AptioAMIBiosLogReader(IPhysicalMem aPhysicalMem)
    {
        mPhysicalMem = aPhysicalMem;
        ISmBiosProvider smBios = SystemSmBiosProvider.getInstance();
        List<ISmBiosTable> dmiType15 = smBios.getTablesByType(15);
        if (null != dmiType15 && 0 != dmiType15.size()) {
            mType15 = (Type15)dmiType15.get(0);
        }
    }

    /**
     * Creates a reader with the given DMI Type 15 table.
     *
     * @param aPhysicalMem
     * @param aType15
     */
    public AptioAMIBiosLogReader(IPhysicalMem aPhysicalMem, Type15 aType15)
    {
        mPhysicalMem = aPhysicalMem;
        mType15 = aType15;
        if (null == mType15) {
            throw new InternalErrorException("Fails to get DMI Type 15.");
        }
    }

    /**
     * Command-line check that picks the physical memory reader for the running OS, reads the log
     * through the Type 15 table and prints how many records were found.
     */
    public static void main(String[] args)
    {
        IPhysicalMem physicalMem = PlatformUtil.isLinux() ? new LinuxPhysicalMem() : new WindowsPhysicalMem();
        AptioAMIBiosLogReader logReader = new AptioAMIBiosLogReader(physicalMem);
        List<DMIEventLog> logs = logReader.find();
        System.out.println("Total " + logs.size() + " logs are found.");
    }

    @Override
    public List<DMIEventLog> find()
    {
        return parseElog();
    }

    /**
     * Reads the logs from the given base address and area length.
     *
     * @param  aLogBaseAddress
     * @param  aBiosSupportedNVRAM
     * @return
     */
    public List<DMIEventLog> find(long aLogBaseAddress, int aBiosSupportedNVRAM)
    {
        // Uses the table's own log data start offset rather than deriving the offset from the
        // header format as find() does.
        return parseElog(aLogBaseAddress, mType15.getLogDataStartOffset(), aBiosSupportedNVRAM);
    }

    private List<DMIEventLog> parseElog()
    {
        if (null == mType15) {
            return new ArrayList<DMIEventLog>();
        }
        // The access method address is hex text behind a two-character prefix; for example, 0x1000
        // parses to 4096.
        String logAccessAddress = mType15.getAccessMethodAddress().substring(2); // removes "0x" or "0X".
        long logStartAddress = Long.valueOf(logAccessAddress, 16);
        // A table that reports a log area length of 0 still gets a read of 65536 bytes.
        int biosSupportedNVRAM = ((mType15.getLogAreaLength() != 0) ? mType15.getLogAreaLength() : 65536); // 64KB
        int logDataStartOffset = 0;
        // Get log offset if log header format type = 1
        if (1 == mType15.getLogHeaderFormat()) {
            logDataStartOffset = LOG_TYPE1_HEADER_LEN;
        }
        return parseElog(logStartAddress, logDataStartOffset, biosSupportedNVRAM);
    }

    private List<DMIEventLog> parseElog(long aLogBaseAddress, long aLogDataOffset, int aBiosSupportedNVRAM)
    {
        logger.debug("LOG baseAddress = {} ", MemoryUtil.displayAddress(aLogBaseAddress));
        logger.debug("LOG dataOffset = {} ", MemoryUtil.displayAddress(aLogDataOffset));
        // The read starts after the header but still spans the full area length, and the raw bytes
        // go straight to the shared parser.
        long logStartAddress = aLogBaseAddress + aLogDataOffset;
        byte[] logBytes = mPhysicalMem.getBytes(logStartAddress, aBiosSupportedNVRAM);
        return DMIEventLogMgr.getInstance().parseLog(logBytes);
    }
}
