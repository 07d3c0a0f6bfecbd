/*
 * Reads DIMM rows from the system-information factory and ECC events from a BIOS log file, and
 * builds one MemECCBean per DIMM plus an unknown bucket for each error kind. Memory rows are
 * cached on first use, and the log map is re-read only when the log file becomes newer. Each check
 * method takes its BiosLogCondition from the map and fetches events filtered by its duration. It
 * then counts the events for each bank-and-locator key and compares each count with a limit.
 * calculateMemInfo derives the total populated size and the module count from the same rows.
 */
package com.velvera.ssm.dao.memory.internal;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.common.bioslog.BiosLogCondition;
import com.velvera.ssm.common.bioslog.BiosLogUtil;
import com.velvera.ssm.common.bioslog.DMIEventLog;
import com.velvera.ssm.common.bioslog.LogErrorTypeEnum;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;
import com.velvera.ssm.sysinfo.core.ISysInfoFactory;
import com.velvera.ssm.sysinfo.core.OSPlatform;
import com.velvera.ssm.sysinfo.core.SysInfoException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LinkedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryInfoProvider {


    private static Logger logger = LoggerFactory.getLogger(MemoryInfoProvider.class);
    // key is bank + device locator, value is DMI memory row
    private Map<String, String[]> mMemoryRowMap;
    private Map<LogErrorTypeEnum, List<String>> mBiosLogMap;

    public static final String DEFAULT_BIOS_LOG_PATH = Consts.SD5_PATH + "/config/bioslogs.txt";
    private String mBiosLogPath = DEFAULT_BIOS_LOG_PATH;
    /**
     * 0 marks the log as never loaded, which forces the next loadBiosLogMap to read it.
     */
    private long mLastModified = 0;

    private ISysInfoFactory mSysinfo;
    /**
     * Null until calculateMemInfo succeeds; the getters use null to trigger a lazy calculation.
     */
    private Double mMemTotalSize = null;
    private Integer mRamNum = null;

    public MemoryInfoProvider(ISysInfoFactory aSysteminfo) {
        this.mSysinfo = aSysteminfo;
    }

    public MemoryInfoProvider() {
        this(OSPlatform.getDefaultSysInfoFactory());
    }

    public void setSysinfo(ISysInfoFactory aSysinfo) {
        this.mSysinfo = aSysinfo;
    }

    public void setMemRowMap(Map<String, String[]> rowMap) {
        this.mMemoryRowMap = rowMap;
    }

    public void setBiosLogPath(String biosLog) {
        this.mBiosLogPath = biosLog;
    }

    public ISysInfoFactory getSysinfo() {
        return this.mSysinfo;
    }

    /**
     * A missing file gives lastModified 0, so while mLastModified is 0 the log is re-read on every
     * call; once the log is loaded, a deleted file is never newer and the old map is kept.
     */
    protected void loadBiosLogMap() {
        long lastModitied = new File(mBiosLogPath).lastModified();

        if (mLastModified == 0 || lastModitied > mLastModified) {
            mBiosLogMap = BiosLogUtil.readBiosLogFromFile(mBiosLogPath, "2y");
            mLastModified = lastModitied;
        }
    }

    public void setLastModified(long lastModified) {
        this.mLastModified = lastModified;
    }

    /**
     * Only populated slots count: rows of 16, 0 and 8 GB give a total of 24 and a count of 2. If
     * getMemoryRowList throws, both fields keep their earlier values, which are null on first use.
     */
    public synchronized void calculateMemInfo() {
        try {
            List<String[]> MemRowList = getMemoryRowList();
            mMemTotalSize = 0.0;
            mRamNum = 0;
            for (String[] pm : MemRowList) {
                // column 17: size in bytes
                double sizeGB = UnitConverter.convertByteUnit(Long.parseLong(pm[17]), 
                        UnitConverter.CapacityUnitEnum.GB);
                if(sizeGB != 0) {
                    mMemTotalSize+= sizeGB;
                    mRamNum ++;
                 }
            }
        } catch (SysInfoException e) {
            logger.error("Caculate Memory info failure", e);
        }
    }  
    
    /**
     * If calculation failed, the field stays null, so each later call retries and 0 is returned
     * meanwhile.
     */
    public double getMemTotalSize() {
    	if (mMemTotalSize == null) {
            calculateMemInfo();
        }
    	
    	return mMemTotalSize == null ? 0 : mMemTotalSize.doubleValue();
    }
    
    public int getRamNumber() {
    	if (mRamNum == null) {
    		calculateMemInfo();
    	}
    	
    	return mRamNum == null ? 0 : mRamNum.intValue();
    }    
    
    /**
     * The condition map must hold an entry under M. Its fail number is used unscaled as the limit,
     * so with a limit of 0 a single multi-bit event gives state 1.
     */
    public List<MemECCBean> getMemUECCCheckResult(Map<String, BiosLogCondition> cnMap) {
        BiosLogCondition blc = cnMap.get("M");
        String durationStr = blc.dateLimitStr;

        List<MemECCBean> memUECCBeanList = new ArrayList<MemECCBean>();
        // Events are read before the try, so if the memory query then throws, the returned list is
        // empty.
        List<DMIEventLog> logs = getMultiEccDmiEventLogs(durationStr);
        try {
            List<String[]> MemRowList = getMemoryRowList();

            int failLimit = blc.failNum;
            for (String[] pm : MemRowList) {
                // column 5: bank locator, column 7: device locator, column 17: size in bytes
                String bank = pm[5];
                String locator = pm[7];
                double sizeGB = UnitConverter.convertByteUnit(Long.parseLong(pm[17]), 
                        UnitConverter.CapacityUnitEnum.GB);
                MemECCBean eccBean = null;
                logger.debug("locator:{}, sizeGB:{}, failLimit:{}", locator, sizeGB, failLimit);
                // memory size 0 means an empty slot, the log is not counted
                if (sizeGB == 0) {
                    eccBean = new MemECCBean(bank, locator, sizeGB, 0, failLimit);
                } else {
                    // Bank and locator are joined without a separator, as in getMemoryKey, whereas
                    // MemECCBean's own key has a space.
                    String itemKey = bank + locator;

                    int count = BiosLogUtil.checkMultiEccCount(itemKey, logs);
                    logger.debug("count:{}", count);

                    eccBean = new MemECCBean(bank, locator, sizeGB, count, failLimit);
                }
                memUECCBeanList.add(eccBean);
            }
            // find the log event which can't be mapping the DIMM, the key always set to "NA"
            final String unknownKey = "NA";
            int unknownCount = BiosLogUtil.checkMultiEccCount(unknownKey, logs);
            // Events logged under NA are counted into one unknown bean appended after all DIMM
            // beans.
            memUECCBeanList.add(MemECCBean.createUnknownMemECCBean(unknownCount, blc.failNum));
        } catch (SysInfoException ex) {
            logger.error("Get Memory info fail", ex);
        }
        return memUECCBeanList;
    }

    public List<MemECCBean> getMemCECCCheckResult(Map<String, BiosLogCondition> cnMap) {
        BiosLogCondition blc = cnMap.get("m");
        String durationStr = blc.dateLimitStr;
        logger.debug("durationStr={}", durationStr);
        List<MemECCBean> memCECCBeanList = new ArrayList<MemECCBean>();
        
        List<DMIEventLog> logs = getSingleEccDmiEventLogs(durationStr);
        try {
            List<String[]> memRowList = getMemoryRowList();
            for (String[] pm : memRowList) {
                String bank = pm[5];
                String locator = pm[7];
                double sizeGB = UnitConverter.convertByteUnit(Long.parseLong(pm[17]), 
                        UnitConverter.CapacityUnitEnum.GB);
                MemECCBean eccBean = null;
                // the limit is per GB of memory
                int failLimit = blc.failNum * (int)sizeGB;
                logger.debug("locator:{}, sizeGB:{}, failLimit:{}", locator, sizeGB, failLimit);

                // memory size 0 means an empty slot, the log is not counted
                if (sizeGB == 0) {
                    // Count and limit 0 give an empty slot state 0.
                    eccBean = new MemECCBean(bank, locator, sizeGB, 0, 0);
                } else {
                    String itemKey = bank + locator;

                    int count = BiosLogUtil.checkSingleEccCount(itemKey, logs);
                    logger.debug("count:{}", count);

                    eccBean = new MemECCBean(bank, locator, sizeGB, count, failLimit);

                }
                memCECCBeanList.add(eccBean);
            }

            // find the log event which can't be mapping the DIMM, the key always set to "NA"
            final String unknownKey = "NA";
            int unknownCount = BiosLogUtil.checkSingleEccCount(unknownKey, logs);
            // The unknown bucket's limit is the unscaled fail number.
            memCECCBeanList.add(MemECCBean.createUnknownMemECCBean(unknownCount, blc.failNum));

            // This only warns about events whose key matches no DIMM; the results are unchanged.
            checkMemoryExistedOnLogs(memRowList, logs);

        } catch (SysInfoException ex) {
            logger.error("Get Memory info fail", ex);
        }
        return memCECCBeanList;
    }

    /**
     * Log keys are upper-cased and trimmed before the lookup while DIMM keys are used as stored,
     * so a match needs the DIMM's bank and locator in that same form.
     */
    private void checkMemoryExistedOnLogs(List<String[]> aMemRowList, List<DMIEventLog> aLogs) {
        // create memory module set based on memory sysinfo.
        Set<String> memSet = new HashSet<String>();
        for (String[] pm : aMemRowList) {
            String bank = pm[5];
            String locator = pm[7];
            String memKey = bank + locator;
            memSet.add(memKey);
        }

        // check memory log event can be found out in the system
        for (DMIEventLog log : aLogs)
        {
            Map<String, Object> json = log.getJsonData();
            String bankLocator = json.get("BankLocator").toString().toUpperCase(Locale.ENGLISH).trim();
            String deviceLocator = json.get("DeviceLocator").toString().toUpperCase(Locale.ENGLISH).trim();
            String matchKey = bankLocator + deviceLocator;
            if (!memSet.contains(matchKey)) {
                logger.warn("DMI event logs can't be matched the memory moduel.(logkey:{})", matchKey);
            }
        }
    }

    /**
     * Rows are queried once, or injected through setMemRowMap, into a LinkedMap that keeps
     * insertion order; a repeated bank-and-locator key replaces the earlier row. A new list is
     * returned each time, so callers cannot alter the cache through it.
     */
    public List<String[]> getMemoryRowList() throws SysInfoException {
        if (mMemoryRowMap == null) {
            mMemoryRowMap = new LinkedMap();
            String[][] pms = mSysinfo.getRecords(SysInfoNameEnum.memory);
            for (String[] pm : pms) {
                final String key = getMemoryKey(pm[5], pm[7]);
                mMemoryRowMap.put(key, pm);// Bank is first and then Devicelocator
            }
        }

        return new ArrayList<String[]>(mMemoryRowMap.values());
    }

    public String getMemoryKey(String bank, String locator) {
        return bank + locator;
    }

    /**
     * Refreshes the log map if needed, takes the raw lines for this error type and has BiosLogUtil
     * turn them into events filtered by the duration string.
     */
    private List<DMIEventLog> getMultiEccDmiEventLogs(String aDurationStr) {
        loadBiosLogMap();
        List<String> list = mBiosLogMap.get(LogErrorTypeEnum.MULTI_BIT_ECC);

        return BiosLogUtil.convertDmiEventLogs(aDurationStr, list);
    }

    private List<DMIEventLog> getSingleEccDmiEventLogs(String aDurationStr) {
        loadBiosLogMap();
        List<String> list = mBiosLogMap.get(LogErrorTypeEnum.SINGLE_BIT_ECC);

        return BiosLogUtil.convertDmiEventLogs(aDurationStr, list);
    }
}
