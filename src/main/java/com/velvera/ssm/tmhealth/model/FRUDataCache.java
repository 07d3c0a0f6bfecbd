/*
 * Collects FRU byte arrays keyed by slave address in memory and writes them out as a properties
 * file under the configuration path. The file can also be checked for and deleted. Only the
 * in-memory map is written, so callers add data with addFRUData before calling createCacheFile.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.tmhealth.TMHealthConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class keeps FRU data by slave address and writes it to a properties cache file.
 */

public class FRUDataCache {

    private static Logger logger = LoggerFactory.getLogger(FRUDataCache.class);
    private String mCacheFilePath = TMHealthConstants.CONFIG_PATH + "fru.properties";
    private Map<Byte, byte[]> mFRUData = new HashMap<>();

    public FRUDataCache() {
        mCacheFilePath = SD5HomeUtil.getPath(mCacheFilePath);
    }

    public void createCacheFile() {
        logger.debug("Start to create fru file cache.");
        Properties prop = new Properties();
        for (Map.Entry<Byte, byte[]> fruData : mFRUData.entrySet()) {

            // The address is shifted left one bit and printed as uppercase hex, so key 0x50
            // becomes SLAVE_A0.
            String key = StringUtil.apendStrings("SLAVE_", String.format("%02X", fruData.getKey()<<1));
            // A null array is stored as an empty string because Properties rejects null values.
            String value = fruData.getValue() == null? "" : ByteUtil.getHexStrWithNo0x(',',fruData.getValue());
            prop.put(key, value);
            logger.debug("FRU Cache Key={}, Value={}", key, value);
        }

        try {
            FileUtil.create(prop, mCacheFilePath);
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            logger.error("Create FRU cache file failed: {}", e.getMessage());

        }
    }

    public boolean exist(){
        return FileUtil.isExist(mCacheFilePath);
    }

    /**
     * An address already present has its earlier array replaced.
     */
    public void addFRUData(Map<Byte, byte[]> aFRUData){
        mFRUData.putAll(aFRUData);
    }

    public void deleteCacheFile() {
        try {
            FileUtil.deleteRetry(mCacheFilePath);
        } catch (Exception e) {
            logger.error("Delete FRU cache file failed: {}", e.getMessage());
        }
    }

}
