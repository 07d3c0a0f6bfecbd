/*
 * Keeps motherboard entity details as string key-value pairs, backed by a properties file under
 * the configuration path. The constructor resolves the path and loads the file. getProperty and
 * setProperty work only on the in-memory set. save writes the whole set back to the file, and the
 * public constants serve as keys.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.SD5HomeUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.tmhealth.TMHealthConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotherboardEntityInfoCache {
    private static Logger logger = LoggerFactory.getLogger(MotherboardEntityInfoCache.class);
    /**
     * Instance field that the constructor replaces with the resolved path.
     */
    private String CACHE_FILE_PATH = TMHealthConstants.CONFIG_PATH + "mbEntity.properties";
    
    public static final String MB_NAME = "motherboard";
    public static final String PWS_ISDETECT = "ps_isdetect";
    public static final String SB_ISDETECT = "sb_isdetect";
    public static final String PWS_NAME = "powersupply";
    public static final String PWS_REVISION_PREFIX = "ps_revision_";
    public static final String SB_REVISION_PREFIX = "sb_revision_";
    public static final String SB_NAME_PREFIX = "sb_name_";
    public static final String PWS_TYPE = "ps_type";

    private Properties m_properties = new Properties();

    public MotherboardEntityInfoCache() {
        CACHE_FILE_PATH = SD5HomeUtil.getPath(this.CACHE_FILE_PATH);
        // Loading needs the resolved path, so it must run after the assignment above.
        loadProperties();
    }
    
    public void deleteCacheFile() {
    	try {
    		FileUtil.deleteRetry(CACHE_FILE_PATH);
    	} catch(IOException e) {
    		logger.warn("Delete MotherboardEntityInfoCache failure: {}", e.getMessage());
    	}
    }
    
    public void loadProperties() {
    	Properties prop = new Properties();
        File cacheFile = new File(CACHE_FILE_PATH);
        // A missing file is first created empty, so the load reads an empty set.
        if (cacheFile.exists() == false) {
            try {
                FileUtil.create("", CACHE_FILE_PATH);
            } catch(IOException e) {
            	logger.warn("Create mb entity cache file failure in load cache file: {}", e.getMessage());
            	// If creation fails, the method returns early and keeps the previous in-memory
            	// properties.
            	return;
            }
        }
        InputStream is = null;
    	try {
			is = new FileInputStream(cacheFile);
    		prop.load(is);
		} catch (IOException e) {
			// Load errors are only logged, and whatever was read is still assigned below.
			logger.warn("Load mb entity file failure: {}", e.getMessage());
		} finally {
            Cleaner.close(is);
        }
    	
    	// Replaces the whole in-memory set, discarding values set but not saved.
    	this.m_properties = prop;
    }
    
    public String getProperty(String key) {
    	// Returns null for a key that is absent.
    	return (String) this.m_properties.get(key);
    }
    
    public void setProperty(String key, String value) {
    	this.m_properties.setProperty(key, value);
    }
    
    public void save() {
    	File cacheFile = new File(CACHE_FILE_PATH);
    	OutputStream os = null;
    	try {
			// Opening the stream truncates the file, and the full set is rewritten.
			os = new FileOutputStream(cacheFile);
	    	this.m_properties.store(os, "Motherboard entity's cache.");
		} catch (FileNotFoundException e) {
			logger.error("Load mb entity file failure", e);
		} catch (IOException e) {
			logger.error("Write mb entity file failure", e);
		} finally {
			// The stream is closed whether or not the write succeeded.
			Cleaner.close(os);
		}
    }
}
