/*
 * Keeps the memory-health monitoring switch and the CECC and UECC condition strings in a
 * Properties file, reading and writing it through a FileLockHandler that is given this object as
 * its IFileHandler. isMonitoringEable compares the file's modification time with a cached copy and
 * reloads the file when they differ. save refreshes that copy, so the handler's own writes cause
 * no reload. When the file is missing at load time, defaults are set and written.
 */
package com.velvera.ssm.dao.memory.internal;

import com.velvera.ssm.common.Cleaner;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.common.io.IFileHandler;
import com.velvera.ssm.dao.util.AgentConfigEnum;
import com.velvera.ssm.dao.util.AgentConfigUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryHealthPropertiesHandler implements IFileHandler {
    static Logger logger = LoggerFactory.getLogger(MemoryHealthPropertiesHandler.class);

    private String MEMORY_HEALTH_PROPERTIES_FILE = AgentConfigUtil.getConfigPath(AgentConfigEnum.MEMORY);
    private FileLockHandler flHandler = null;
    private Properties mProp = null;

    public final static String IS_MONITORING = "IS_MONITORING";
    public final static String CECC_CONDITION = "CECC_CONDITION";
    public final static String UECC_CONDITION = "UECC_CONDITION";
    public final static String DEFAULT_CECC_CONDITION = "m1d1";
    public final static String DEFAULT_UECC_CONDITION = "M1d0";
    /**
     * -1 until the first load or save; after that it holds the file's lastModified value from the
     * latest one.
     */
    private long mTimestamp = -1;

    public MemoryHealthPropertiesHandler() {
        loadProp();
    }

    /**
     * mProp is replaced wholesale, so setter changes not yet saved are lost when a reload happens.
     */
    public void loadProp() {
        flHandler = new FileLockHandler(this, MEMORY_HEALTH_PROPERTIES_FILE);

        if (FileUtil.isExist(MEMORY_HEALTH_PROPERTIES_FILE)) {
            mTimestamp = new File(MEMORY_HEALTH_PROPERTIES_FILE).lastModified();
            mProp = (Properties) flHandler.read();
        } else {
            createDefaultPropFile();
        }
    }

    public String getPropertyFilePath() {
        return MEMORY_HEALTH_PROPERTIES_FILE;
    }

    /**
     * mProp must exist before the setters run because they write into it, and save writes the
     * defaults so later loads find the file.
     */
    private void createDefaultPropFile() {
        mProp = new Properties();
        setMonitoring(true);
        setCECCCondition(DEFAULT_CECC_CONDITION);
        setUECCCondition(DEFAULT_UECC_CONDITION);
        save();
    }

    public synchronized void save() {
        flHandler.write(mProp);
        // Recording the new time keeps isMonitoringEable from reloading the file just written.
        mTimestamp = new File(MEMORY_HEALTH_PROPERTIES_FILE).lastModified();
    }

    @Override
    public synchronized void write(Object obj, String fileName) {
        Properties prop = (Properties) obj;
        File f = new File(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            prop.store(fos, "");
        } catch (IOException e) {
            logger.warn("save memory dao config fail:", e);
        } finally {
            Cleaner.close(fos);
        }
    }
    
    public void setMonitoring(boolean isMonitoring) {
        mProp.setProperty(IS_MONITORING, String.valueOf(isMonitoring));
    }

    public void setCECCCondition(String condition) {
        mProp.setProperty(CECC_CONDITION, condition);
    }

    public void setUECCCondition(String condition) {
        mProp.setProperty(UECC_CONDITION, condition);
    }

    public String getCECCCondition() {
        return mProp.getProperty(CECC_CONDITION);
    }

    public String getUECCCondition() {
        return mProp.getProperty(UECC_CONDITION);
    }

    /**
     * File.lastModified gives 0 for a missing file, so deleting it triggers loadProp and a fresh
     * default file. Boolean.valueOf gives false for null or any text other than true in any case.
     */
    public boolean isMonitoringEable() {
        long newstamp = new File(MEMORY_HEALTH_PROPERTIES_FILE).lastModified();

        if (newstamp != mTimestamp) {
            loadProp();
        }

        String isEnableStr = mProp.getProperty(IS_MONITORING);
        return Boolean.valueOf(isEnableStr);

    }

    @Override
    public Object read(String fileName) {
        Properties prop = new Properties();
        File f = new File(MEMORY_HEALTH_PROPERTIES_FILE);
        FileInputStream fis = null;
        if (f != null) {
            try {
                fis = new FileInputStream(f);
                prop.load(fis);
            } catch (IOException e) {
                logger.warn("load memory dao config fail:", e);
            } finally {
                Cleaner.close(fis);
            }
        }
        return prop;
    }

}
