/*
 * Turns the platform's raw SMBIOS structure table into typed structure objects and answers queries
 * by type. The first getTablesByType call loads the bytes, either through the subclass's
 * retrieveRawData or through the file fallback. It parses them once and caches the list in
 * mTables, and later calls only filter that list. parse walks the table one structure at a time,
 * and create maps each known type number to its class and drops the rest, so a query for an
 * unlisted type always returns an empty list.
 */
package com.velvera.ssm.sysinfo.smbios.platform;

import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.ISmBiosTable;
import com.velvera.ssm.sysinfo.smbios.SMBiosEntryPoint;
import com.velvera.ssm.sysinfo.smbios.table.Type0;
import com.velvera.ssm.sysinfo.smbios.table.Type1;
import com.velvera.ssm.sysinfo.smbios.table.Type11;
import com.velvera.ssm.sysinfo.smbios.table.Type15;
import com.velvera.ssm.sysinfo.smbios.table.Type17;
import com.velvera.ssm.sysinfo.smbios.table.Type3;
import com.velvera.ssm.sysinfo.smbios.table.Type38;
import com.velvera.ssm.sysinfo.smbios.table.Type42;
import com.velvera.ssm.sysinfo.smbios.table.Type9;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits the raw SMBIOS structure table of the platform into its structures. The table is read
 * once, on the first query, from memory or else from the DMI file of the kernel's table folder
 * (system property ssm.smbios.tables, default /sys/firmware/dmi/tables); when it cannot be read
 * every query gives an empty list.
 */
public abstract class SystemSmBiosProvider implements ISmBiosProvider {
    private static Logger logger = LoggerFactory.getLogger(SystemSmBiosProvider.class);
    private static SystemSmBiosProvider sInstance = null;

    /**
     * Set by retrieveRawData or by the file fallback and read by parse; it is protected so that
     * subclasses can fill it.
     */
    protected byte[] mSmBiosRawData = null;
    /**
     * Null until the first query, then the parsed list, or an empty list when loading failed, so a
     * failed load is never retried.
     */
    private List<ISmBiosTable> mTables = null;

    public static synchronized SystemSmBiosProvider getInstance() {
        if (null == sInstance) {
            sInstance = new LinuxJnaSmBiosProvider();
        }
        return sInstance;
    }

    /**
     * Fills mSmBiosRawData with the structure table.
     */
    protected abstract void retrieveRawData();

    public abstract SMBiosEntryPoint getSMBiosEntryPoint();

    @Override
    public synchronized List<ISmBiosTable> getTablesByType(int aType) {
        // The check and the load both run under the method's lock, so concurrent first queries
        // parse the table only once.
        if (null == mTables) {
            try {
                try {
                    // Any Throwable, Errors included, sends control to the file fallback.
                    retrieveRawData();
                } catch (Throwable t) {
                    logger.debug("SMBIOS table not in memory, reading the DMI file: {}", t.getMessage());
                    mSmBiosRawData = Files.readAllBytes(Paths.get(System.getProperty("ssm.smbios.tables", "/sys/firmware/dmi/tables"), "DMI"));
                }
                // Failures of the fallback read and of parse both land in the outer catch.
                mTables = parse(mSmBiosRawData);
            } catch (Throwable t) {
                logger.warn("SMBIOS table is not readable: {}", t.getMessage());
                mTables = Collections.emptyList();
            }
        }
        // A fresh list on each call, so callers may change it without touching the cache.
        List<ISmBiosTable> result = new ArrayList<>();
        for (ISmBiosTable table : mTables) {
            if (table.getType() == aType) {
                result.add(table);
            }
        }
        return result;
    }

    /**
     * Each structure is its formatted area (length in byte 1) followed by its strings, each ended
     * by 0, and one more 0; type 127 ends the table.
     */
    static List<ISmBiosTable> parse(byte[] aRaw) {
        List<ISmBiosTable> tables = new ArrayList<>();
        int pos = 0;
        // Four bytes are the smallest header: type, length and a two-byte handle.
        while (pos + 4 <= aRaw.length) {
            int type = aRaw[pos] & 0xff;
            int len = aRaw[pos + 1] & 0xff;
            // A length under 4, or one running past the buffer, means the data is corrupt, so
            // parsing stops and keeps the structures found so far.
            if (len < 4 || pos + len > aRaw.length) {
                break;
            }
            byte[] data = Arrays.copyOfRange(aRaw, pos, pos + len);
            List<String> strings = new ArrayList<>();
            // The string set starts right after the formatted area; start marks the first byte of
            // the string being read.
            int p = pos + len;
            int start = p;
            while (p < aRaw.length) {
                if (aRaw[p] == 0) {
                    // A 0 right where a string would begin ends the set: either the extra 0 after
                    // the last string or the 00 00 of a structure with no strings.
                    if (p == start) {
                        break;
                    }
                    strings.add(new String(aRaw, start, p - start, StandardCharsets.ISO_8859_1));
                    start = p + 1;
                }
                p++;
            }
            // With no strings the set is exactly two zero bytes; otherwise p rests on the closing
            // 0. E.g. a 0x18-byte structure at 0 with strings "A" and "B" has them at 0x18 and
            // 0x1A, p stops at 0x1C, and the next structure starts at 0x1D.
            pos = (strings.isEmpty() ? pos + len + 2 : p + 1);
            ISmBiosTable table = create(type, data, strings);
            if (null != table) {
                tables.add(table);
            }
            // The end-of-table structure is still passed to create, but it stops the walk, so any
            // bytes after it are ignored.
            if (type == 127) {
                break;
            }
        }
        return tables;
    }

    /**
     * Returns null for types that have no class here, and parse drops those.
     */
    private static ISmBiosTable create(int aType, byte[] aData, List<String> aStrings) {
        switch (aType) {
            case 0: return new Type0(aData, aStrings);
            case 1: return new Type1(aData, aStrings);
            case 3: return new Type3(aData, aStrings);
            case 9: return new Type9(aData, aStrings);
            case 11: return new Type11(aData, aStrings);
            case 15: return new Type15(aData, aStrings);
            case 17: return new Type17(aData, aStrings);
            case 38: return new Type38(aData, aStrings);
            case 42: return new Type42(aData, aStrings);
            default: return null;
        }
    }

    /**
     * Null-tolerant helper that resets a buffer's position and limit for reuse; the buffer's
     * content is not erased.
     */
    protected void clear(ByteBuffer aBuffer) {
        if (null != aBuffer) {
            aBuffer.clear();
        }
    }
}
