/*
 * Loads and saves a ReadingPollingInterval as a properties file under the config path, using four
 * keys for the three priority intervals and the cache update interval. readConfig reads the same
 * keys that convertIntervalToProperties writes, so a saved interval that passes verify reads back
 * unchanged.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileUtil;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadingPollingIntervalConfigHandler {

    public static final String FILE_PATH = Consts.SD5_CONFIG_PATH + "/readingPollingInterval.properties";
    public static final String LOW_PRIORITY_ITEM = "low_priority_item";
    public static final String MED_PRIORITY_ITEM = "med_priority_item";
    public static final String HIGH_PRIORITY_ITEM = "high_priority_item";
    public static final String UPDATE_CACHE_INTERVAL = "update_cache_interval";
    private static Logger LOGGER = LoggerFactory.getLogger(ReadingPollingIntervalConfigHandler.class);

    /**
     * Read the reading polling intervals from the config file.
     * Falls back to the default intervals if the file can't be read or is invalid.
     */
    public static ReadingPollingInterval readConfig() {
        ReadingPollingInterval pollingInterval = null;
        try {
            pollingInterval = new ReadingPollingInterval();
            Properties prop = FileUtil.getRemotePropertyValue(FILE_PATH);
            pollingInterval.setHighPriorityInterval(Integer.valueOf(prop.getProperty(HIGH_PRIORITY_ITEM)));
            pollingInterval.setMedPriorityInterval(Integer.valueOf(prop.getProperty(MED_PRIORITY_ITEM)));
            pollingInterval.setLowPriorityInterval(Integer.valueOf(prop.getProperty(LOW_PRIORITY_ITEM)));
            pollingInterval.setCacheUpdateInterval(Integer.valueOf(prop.getProperty(UPDATE_CACHE_INTERVAL)));
            if (!pollingInterval.verify()) {
                throw new RuntimeException("Config value is incorrect.");
            }
        } catch (Exception e) {
            LOGGER.error("Load reading polling interval config failed: {}", e.getMessage());
            // Using default value
            pollingInterval = new ReadingPollingInterval();
        }
        return pollingInterval;
    }

    /**
     * Does not call verify, so an out-of-order interval is written as given, and readConfig later
     * rejects it and returns defaults. Write failures are only logged.
     */
    public static void updatePollingInterval(ReadingPollingInterval interval) {
        Properties prop = convertIntervalToProperties(interval);

        // Overwrite the reading polling file
        try {
            FileUtil.create(prop, FILE_PATH);
        } catch (Exception e) {
            LOGGER.error("Replace readingPolling file failed: {}", e.getMessage());
        }
    }

    /**
     * Stores each value with String.valueOf so readConfig can parse it back with Integer.valueOf.
     */
    private static Properties convertIntervalToProperties(ReadingPollingInterval interval) {
        Properties prop = new Properties();
        prop.setProperty(HIGH_PRIORITY_ITEM, String.valueOf(interval.getHighPriorityInterval()));
        prop.setProperty(MED_PRIORITY_ITEM, String.valueOf(interval.getMedPriorityInterval()));
        prop.setProperty(LOW_PRIORITY_ITEM, String.valueOf(interval.getLowPriorityInterval()));
        prop.setProperty(UPDATE_CACHE_INTERVAL, String.valueOf(interval.getCacheUpdateInterval()));
        return prop;
    }

}
