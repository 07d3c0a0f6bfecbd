/*
 * Probes fixed SMBus slave addresses for FRU EEPROMs and decodes the product name and version of
 * each device it finds. readFRU returns cached bytes when present; otherwise it reads the EEPROM
 * byte by byte and caches what it gets. The two detect methods run each slave in their address
 * list through readFRU and then parseProductInfo. The cache is a static map guarded by the single
 * instance's lock, which the static clear method also takes.
 */
package com.velvera.ssm.tmhealth;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.common.health.fru.FRU_Exception;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds power supplies and battery backup modules by their FRU EEPROM on the SMBus and reads
 * product name and version from the FRU product info area (IPMI FRU storage format). FRU data read
 * once, or handed over from the BMC, is kept by 7-bit slave address until the cache is cleared.
 */
public class FRUDeviceDetector {
    private static final Logger logger = LoggerFactory.getLogger(FRUDeviceDetector.class);

    /** 7-bit addresses of power supply FRU EEPROMs. */
    private static final byte[] PWS_FRU_7BITS_SLAVES = {0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57};

    /** 7-bit addresses of battery backup module FRU EEPROMs. */
    private static final byte[] SB_FRU_7BITS_SLAVES = {0x0B};

    /**
     * Bytes read per device, one SMBus read per offset.
     */
    private static final int FRU_SIZE = 256;

    private static final FRUDeviceDetector mInstance = new FRUDeviceDetector();

    /**
     * Insertion-ordered, so getAllFRUData lists slaves in the order they were first found or
     * handed over.
     */
    private static final Map<Byte, byte[]> mFRUDevices = new LinkedHashMap<>();

    /**
     * Guarded by the class lock of its static synchronized methods, not by the instance lock that
     * guards the FRU cache.
     */
    private static final Map<Byte, String> mPMBusDevices = new HashMap<>();

    public static FRUDeviceDetector getInstance() {
        return mInstance;
    }

    public static synchronized void clearFRUDeviceCache() {
        // Takes the instance lock as well, because the instance methods use that lock for
        // mFRUDevices.
        synchronized (mInstance) {
            mFRUDevices.clear();
        }
    }

    public static synchronized void clearPMBusDeviceCache() {
        mPMBusDevices.clear();
    }

    /**
     * Marks a slave as a PMBus power supply of the given model.
     */
    public static synchronized void addPMBusDevice(byte aSlave, String aModel) {
        mPMBusDevices.put(aSlave, aModel);
    }

    /**
     * Takes FRU data read elsewhere (e.g. by the BMC), keyed by 7-bit slave address.
     */
    public synchronized void addFRUDataCache(Map<Byte, byte[]> aFRUData) {
        if (aFRUData != null) {
            // An entry for a slave already cached is replaced; a slave mapped to null counts as
            // cached and is then reported absent without being probed.
            mFRUDevices.putAll(aFRUData);
        }
    }

    /**
     * FRU data found so far, by detection or handed over, keyed by 7-bit slave address.
     */
    public synchronized Map<Byte, byte[]> getAllFRUData() {
        // A new map, so later cache changes do not show in it, though the byte arrays are the
        // cached ones.
        return new LinkedHashMap<>(mFRUDevices);
    }

    /**
     * Power supplies found by FRU: slave to (product name, product version).
     */
    public synchronized Map<Byte, Pair<String, String>> detectFRUPowerSupply() throws FRU_Exception {
        Map<Byte, Pair<String, String>> result = new LinkedHashMap<>();
        for (byte slave : PWS_FRU_7BITS_SLAVES) {
            // Null means no device answered at that address.
            byte[] data = readFRU(slave);
            if (data != null) {
                try {
                    result.put(slave, parseProductInfo(data));
                } catch (FRU_Exception e) {
                    // A device with bad data is logged and left out, so the other devices are
                    // still reported.
                    logger.warn("Invalid FRU data of slave 0x{}: {}", Integer.toHexString(slave), e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Battery backup modules found by FRU: slave to (product name, product version). A module whose
     * FRU data is not valid is left out.
     */
    public synchronized Map<Byte, Pair<String, String>> detectSmartBattery() {
        Map<Byte, Pair<String, String>> result = new LinkedHashMap<>();
        for (byte slave : SB_FRU_7BITS_SLAVES) {
            byte[] data = readFRU(slave);
            if (data == null) {
                continue;
            }
            try {
                result.put(slave, parseProductInfo(data));
            } catch (FRU_Exception e) {
                logger.warn("Invalid FRU data of slave 0x{}: {}", Integer.toHexString(slave), e.getMessage());
            }
        }
        return result;
    }

    /**
     * Product name and product version from the product info area of FRU data.
     */
    public static Pair<String, String> parseProductInfo(byte[] aFRU) throws FRU_Exception {
        if (aFRU == null || aFRU.length < 8) {
            throw new FRU_Exception("FRU data is too short.");
        }
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += aFRU[i] & 0xFF;
        }
        // The low nibble of the common header must be format version 1, and its eight bytes must
        // add up to 0 modulo 256.
        if ((aFRU[0] & 0x0F) != 1 || (sum & 0xFF) != 0) {
            throw new FRU_Exception("Invalid FRU common header.");
        }
        // Byte 4 gives the product area offset in 8-byte units: 0x01 puts the area at 8, and 0
        // means there is none.
        int pos = (aFRU[4] & 0xFF) * 8;
        if (pos == 0 || pos + 3 > aFRU.length) {
            throw new FRU_Exception("No FRU product info area.");
        }
        // Product area: version, length, language, then the manufacturer, product name, part
        // number and version fields, each led by a type/length byte.
        pos += 3;
        String[] fields = new String[4];
        for (int i = 0; i < fields.length; i++) {
            // 0xC1 is the end-of-fields marker, so reaching it before the version field makes the
            // data unusable.
            if (pos >= aFRU.length || (aFRU[pos] & 0xFF) == 0xC1) {
                throw new FRU_Exception("Truncated FRU product info area.");
            }
            // The low six bits of the type/length byte are the byte count; the type bits are not
            // checked, and every field is read as Latin-1. E.g. 0xC5 gives five bytes of text.
            int len = aFRU[pos] & 0x3F;
            if (pos + 1 + len > aFRU.length) {
                throw new FRU_Exception("Truncated FRU product info area.");
            }
            fields[i] = new String(aFRU, pos + 1, len, StandardCharsets.ISO_8859_1).trim();
            pos += 1 + len;
        }
        // Fields 1 and 3 are the product name and the product version; the manufacturer and the
        // part number are read only to step past them.
        return new Pair<>(fields[1], fields[3]);
    }

    private byte[] readFRU(byte aSlave) {
        // Uses containsKey rather than a null check, so handed-over entries, even null ones, are
        // never read again.
        if (mFRUDevices.containsKey(aSlave)) {
            return mFRUDevices.get(aSlave);
        }
        byte[] data = new byte[FRU_SIZE];
        byte[] buf = new byte[1];
        for (int i = 0; i < FRU_SIZE; i++) {
            // A false result at offset 0 means nothing answers there; null is returned without
            // caching, so the next call probes the address again.
            if (!HWFactory.getDataByte((byte) 1, aSlave, (byte) i, buf)) {
                if (i == 0) {
                    return null;
                }
                // A failure later on keeps what was read; the remaining bytes stay 0 and the
                // partial data is cached.
                break;
            }
            data[i] = buf[0];
        }
        mFRUDevices.put(aSlave, data);
        return data;
    }
}
