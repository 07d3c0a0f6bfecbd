/*
 * Polls a wrapped chip object for fan, voltage, temperature, switch, current and power readings,
 * keeps readings and limits in per-key cache maps, and serializes all those maps into one cache
 * file. fetchReading is called once per monitor item and fills the caches. writeCacheFile later
 * dumps them, guarded by a lock marker file, a synchronized method and an exclusive file lock.
 * Limits are read from the chip only on a key's first fetch or after a failed fetch cleared them;
 * later fetches reuse the cached values. Listeners are told of changed readings and of readings
 * outside their limits.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.chip.ThermalTextEnum;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Fetch real chip data into the caches and write the caches to a cache file.<br>
 *  The cache file is written while holding a file lock on it.
 */
public class NativeChipProxy extends NativeChipAbstractProxy implements INativeChip {
    private static Logger logger = LoggerFactory.getLogger(NativeChipProxy.class);
    /**
     * Volatile so a value set through setReadingReady on one thread is seen by isReadingReady on
     * other threads without locking.
     */
    private volatile boolean mIsReadingReady = false;

    /**
     * Registers each cache map in mTempMap under a fixed name. mTempMap is the one object
     * serialized to the cache file, so these names are the keys a reader of the file finds, and a
     * map not put here never reaches the file.
     */
    public NativeChipProxy(INativeChip aRealChip) {
        super(aRealChip);
        mTempMap.put("Reading", mCacheReadingMap);
        mTempMap.put("High", mCacheHighMap);
        mTempMap.put("Low", mCacheLowMap);
        mTempMap.put("FanDivisor", mCacheFanDivisorMap);
        mTempMap.put("ThermalText", mCacheThermalTextMap);
        mTempMap.put("UnrestrictedFan", mUnrestrictedFanMap);
    }
    
    /**
     * If the lock marker file is already present, this waits in waitLockFileRelease before
     * writing. The write itself then runs under this object's monitor and an exclusive channel
     * lock.
     */
    public void writeCacheFile(List<IMonitorItemObject> aMIList) {
        if (checkLockFileExist()) {
            logger.debug("Wait until the lock file is released.");
            waitLockFileRelease();
        }
        writeCacheFileInternal(aMIList);
    }
    
    private void fetchReadingImpl(IMonitorItemObject itemObj) throws ChipException {
        MonitorItemOperatorEnum category = MonitorItemOperatorEnum.parseString(itemObj.getCategory());
        
        // Categories with no branch here are only logged, and their cache entries are left
        // untouched.
        switch (category) {
            case FAN:
                fetchFanReading(itemObj);
                break;
                
            case VOLTAGE:
                fetchVoltageReading(itemObj);
                break;
                
            case TEMP:
                fetchTempReading(itemObj);
                break;
                
            case SWITCH:
                fetchSwitchReading(itemObj);
                break;
                
            case CURRENT:
                fetchCurrentReading(itemObj);
                break;
                
            case POWER:
                fetchPowerReading(itemObj);
                break;
    
            default:
                logger.warn("Not support type {} for {}", category.getName(), itemObj.getName());
                break;
        }
    }

    public void fetchReading(IMonitorItemObject itemObj) throws ChipException {
        logger.debug("item ={},{}", itemObj.getKey(), itemObj.getName());
        Date before = new Date();
        // Any exception from the chip or a listener is swallowed here. The key's reading, limits
        // and fan divisor are dropped, so stale values are not written to the file and the next
        // fetch rereads the limits from the chip. Thermal-text and unrestricted-fan entries are
        // kept.
        try {
            fetchReadingImpl(itemObj);
        } catch (Exception ex) {
            String key = itemObj.getKey();
            mCacheReadingMap.remove(key);
            mCacheHighMap.remove(key);
            mCacheLowMap.remove(key);
            mCacheFanDivisorMap.remove(key);

            logger.error("Fetch real chip reading fail:" + itemObj.getKey(), ex);
        }
        Date after = new Date();
        if (logger.isDebugEnabled()) {
            long daterange = after.getTime() - before.getTime();
            logger.debug("Fetch sensor {},{} reading time={}ms", itemObj.getKey(), itemObj.getName(), daterange);
        }
        refreshTimeStamp();
    }
    
    private synchronized void writeCacheFileInternal(List<IMonitorItemObject> aMIList) {
        logger.debug("===============Enter the fetching real data block=============");

        // On this object's first write, any cache file left over is deleted before a new one is
        // made.
        if (!mFirsetAgentInitial) {
            cleanCache();
            mFirsetAgentInitial = true;
        }
        
        // The stream is closed by try-with-resources after writeMapToCacheFile has released the
        // lock. An UnhandledException from createCacheFOS is not caught by the IOException handler
        // and propagates, but the finally block still removes the lock marker.
        try (FileOutputStream fos = createCacheFOS()) {
            // FileChannel.lock blocks until an exclusive lock on the whole file is held, so
            // writers in other processes that lock the same file wait for each other.
            FileLock lock = fos.getChannel().lock();
            logger.debug("*****************Get File Lock={}*****************", lock);
            if (null == lock) {
                logger.warn("Can't create file lock.");
                return;
            }
            
            writeMapToCacheFile(fos, lock);
        } catch (IOException ex) {
            logger.warn("Can't create file lock.");
            return;
        } finally {
            // Runs on every exit, including the early returns, so the marker checked in
            // writeCacheFile does not outlive the write.
            removeCacheLockFile();
        }
    }

    /**
     * For every switch except a watchdog, any nonzero reading is reported as critical with no
     * limits. A watchdog switch only updates the cache and raises change events.
     */
    private void fetchSwitchReading(IMonitorItemObject itemObj)
            throws ChipException {
        int switchReading = mRealChip.getSwitchReading(itemObj);
        onReadingChange(itemObj, switchReading);
        mCacheReadingMap.put(itemObj.getKey(), switchReading);
        if (!(itemObj.getSwitchFunc() == SwitchFunc.WATCHDOG)) {
            if (switchReading != 0.0) {
                onCritical(itemObj, switchReading, null, null);
            }
        }
    }

    /**
     * Limits are reused only when both high and low are cached for the key; otherwise both are
     * read again. Bounds themselves pass: with limits 50..100, a reading of 100 is fine and 101 is
     * critical.
     */
    private void fetchPowerReading(IMonitorItemObject itemObj)
            throws ChipException {
        String key = itemObj.getKey();
        int wattReading = mRealChip.getPowerReading(itemObj);
        onReadingChange(itemObj, wattReading);
        mCacheReadingMap.put(key, wattReading);
        
        int wattHigh;
        int wattLow;
        if (mCacheHighMap.containsKey(key) && mCacheLowMap.containsKey(key)) {
            wattHigh = mCacheHighMap.get(key);
            wattLow = mCacheLowMap.get(key);
        } else {
            wattHigh = mRealChip.getPowerHighLimit(itemObj);
            wattLow = mRealChip.getPowerLowLimit(itemObj);
            mCacheHighMap.put(key, wattHigh);
            mCacheLowMap.put(key, wattLow);
        }
        
        // check power current range
        if (wattReading > wattHigh || wattReading < wattLow) {
            onCritical(itemObj, wattReading, wattHigh, wattLow);
        }
    }

    /**
     * Only an upper limit is checked, and this method raises critical events but no reading-change
     * events. When the chip supports thermal text, the reading is compared with the index of
     * ThermalTextEnum.HIGH instead of the numeric high limit, and that index is passed as the
     * limit.
     */
    private void fetchTempReading(IMonitorItemObject itemObj)
            throws ChipException {
        String key = itemObj.getKey();
        int tempReading = mRealChip.getTemperatureReading(itemObj);
        mCacheReadingMap.put(itemObj.getKey(), tempReading);

        boolean isSupportThermalText;
        // The chip is skipped only when both the high limit and the thermal-text flag are cached.
        // A failed fetch removes the high limit, so both are reread next time.
        if (mCacheHighMap.containsKey(key) && mCacheThermalTextMap.containsKey(key)) {
            isSupportThermalText = mCacheThermalTextMap.get(key);
        } else {
            int tempHigh = mRealChip.getTemperatureHighLimit(itemObj);
            isSupportThermalText = mRealChip.isSupportThermalText(itemObj);
            mCacheHighMap.put(key, tempHigh);
            mCacheThermalTextMap.put(key, isSupportThermalText);
        }
        
        int tempHigh = isSupportThermalText ? ThermalTextEnum.HIGH.getIndex() : mCacheHighMap.get(key);
        if (tempReading > tempHigh) {
            onCritical(itemObj, tempReading, tempHigh, null);
        }
    }

    /**
     * Follows the same pattern as power: both limits are cached together, and a reading strictly
     * above high or below low is critical.
     */
    private void fetchCurrentReading(IMonitorItemObject itemObj)
            throws ChipException {
        String key = itemObj.getKey();
        int currentReading = mRealChip.getCurrentReading(itemObj);
        onReadingChange(itemObj, currentReading);
        mCacheReadingMap.put(key, currentReading);
        
        int currentHigh;
        int currentLow;
        if (mCacheHighMap.containsKey(key) && mCacheLowMap.containsKey(key)) {
            currentHigh = mCacheHighMap.get(key);
            currentLow = mCacheLowMap.get(key);
        } else {
            currentHigh = mRealChip.getCurrentHighLimit(itemObj);
            currentLow = mRealChip.getCurrentLowLimit(itemObj);
            mCacheHighMap.put(key, currentHigh);
            mCacheLowMap.put(key, currentLow);
        }
        
        // check current range
        if (currentReading > currentHigh || currentReading < currentLow) {
            onCritical(itemObj, currentReading, currentHigh, currentLow);
        }
    }

    /**
     * A null limit means that bound does not apply, as with a temperature's low or a fan's high.
     * Listener exceptions are not caught here, so fetchReading treats them as a failed fetch and
     * clears the key's cache entries.
     */
    private void onCritical(IMonitorItemObject itemObj, int currentReading,
            Integer hi, Integer low) {
        List<IReadingListener> listeners = getReadingListenerList();
        if (listeners == null) {
            return;
        }
        for (IReadingListener listener : listeners) {
            listener.onCritical(itemObj, currentReading, hi, low);
        }
    }

    // Must be called before the new reading is put into the reading cache.
    private void onReadingChange(IMonitorItemObject itemObj, int newReading) {
        // The previous value comes from the cache, so the new one must not be stored yet;
        // otherwise old and new would match and no event would fire. A key's first reading fires
        // nothing. The comparison below unboxes, so values are compared: a cached 50 and a new 52
        // give onReadingChange(item, 50, 52).
        Integer oldReading = mCacheReadingMap.get(itemObj.getKey());
        
        if (oldReading != null && oldReading != newReading) {
            List<IReadingListener> listeners = getReadingListenerList();
            if (listeners == null) {
                return;
            }
            
            for (IReadingListener listener : listeners) {
                listener.onReadingChange(itemObj, oldReading, newReading);
            }
        }
    }

    /**
     * Returns an empty list when MBAutoRefresher.getInstance or getListeners throws, so readings
     * are still cached without a refresher. A null from getListeners is passed through and checked
     * by the callers.
     */
    private List<IReadingListener> getReadingListenerList() {
        List<IReadingListener> listeners = null;
        try {
            MBAutoRefresher autoRefresher = MBAutoRefresher.getInstance();
            listeners = autoRefresher.getListeners();
        } catch (Exception e) {
            logger.warn("MBAutoRefresher doesn't be initialized.");
            listeners = new ArrayList<IReadingListener>();
        }
        return listeners;
    }
    

    /**
     * Only a lower limit is checked, and only while the chip reports an unrestricted fan. The low
     * limit and fan divisor are cached together; the divisor is not used here and is stored only
     * for the cache file. The unrestricted-fan flag is refreshed on every fetch.
     */
    private void fetchFanReading(IMonitorItemObject itemObj)
            throws ChipException {
        String key = itemObj.getKey();
        int fanReading = mRealChip.getFanReading(itemObj);
        onReadingChange(itemObj, fanReading);
        mCacheReadingMap.put(itemObj.getKey(), fanReading);
        
        int low;
        if (mCacheLowMap.containsKey(key) && mCacheFanDivisorMap.containsKey(key)) {
            low = mCacheLowMap.get(key);
        } else {
            low = mRealChip.getFanLowLimit(itemObj);
            int divisor = mRealChip.getFanDivisor(itemObj);
            mCacheLowMap.put(key, low);
            mCacheFanDivisorMap.put(key, divisor);
        }
        setUnrestrictedFan(mRealChip.isUnrestrictedFan());
        
        if (fanReading < low && mRealChip.isUnrestrictedFan()) {
            onCritical(itemObj, fanReading, null, low);
        }
    }

    /**
     * Uses the same read, notify, cache order as power, with both limits cached together and a
     * strictly-outside reading reported as critical.
     */
    private void fetchVoltageReading(IMonitorItemObject itemObj)
            throws ChipException {
        int voltReading = mRealChip.getVoltageReading(itemObj);
        String key = itemObj.getKey();
        onReadingChange(itemObj, voltReading);
        mCacheReadingMap.put(key, voltReading);
        logger.debug("({}) get real {} reading: {}", key, itemObj.getName(), voltReading);
        
        int voltLow;
        int voltHigh;
        if (mCacheLowMap.containsKey(key) && mCacheHighMap.containsKey(key)) {
            voltLow = mCacheLowMap.get(key);
            voltHigh = mCacheHighMap.get(key);
        } else {
            voltLow = mRealChip.getVoltageLowLimit(itemObj);
            voltHigh = mRealChip.getVoltageHighLimit(itemObj);
            mCacheLowMap.put(key, voltLow);
            mCacheHighMap.put(key, voltHigh);
        }
        
        if (voltReading > voltHigh || voltReading < voltLow) {
            onCritical(itemObj, voltReading, voltHigh, voltLow);
        }
    }
      
    /**
     * Any Throwable from serialization is logged and swallowed, so the lock release below is still
     * attempted.
     */
    private void writeMapToCacheFile(FileOutputStream fos, FileLock lock) {
        logger.debug("before create file");

        try {
            BeanUtil.writeObjectWithNIO(mTempMap, fos);
        } catch (Throwable e) {
            logger.error("Write cache file failed: ", e);
        }
        
        logger.debug("Write to file map={}", mTempMap);

        try {
            logger.debug("try to released lock.");
            lock.release();
            logger.debug("released lock successfully.");
        } catch (IOException e) {
            logger.warn("Can't release file lock.", e);
        } finally {
            logger.debug(" Write Cache File OK!");
        }
    }
    
    /**
     * Creates the parent directory if needed, then the lock marker and the cache file, and opens
     * the cache file. FileOutputStream without the append flag truncates the file, so each write
     * replaces the previous content. I/O failures are rethrown unchecked as UnhandledException.
     */
    private synchronized FileOutputStream createCacheFOS() {
        File file = new File(mCacheFileName);
        // Ensure that the parent directory exists
        if (!file.getParentFile().exists()) {
            FileUtil.createFolder(file.getParent());
        }
        
        FileOutputStream fos;
        try {
            FileUtil.create("", mCacheFileLock);
            FileUtil.create("", mCacheFileName);
            fos = new FileOutputStream(mCacheFileName);
        } catch (FileNotFoundException e) {
            throw new UnhandledException(e);
        } catch (IOException e) {
            throw new UnhandledException(e);
        }
        return fos;
    }
    
    /**
     * An IOException from deletion is ignored, and the first write goes ahead.
     */
    private void cleanCache() {
        try {
            FileUtil.delete(mCacheFileName);
        } catch (IOException e) {
            // do nothing
        }
    }
    
    /**
     * Records the time of the latest fetch attempt; fetchReading calls it whether or not the fetch
     * succeeded.
     */
    @Override
    protected synchronized void refreshTimeStamp() {
        mTimeStamp = new Date();
    }
 
    /**
     * A failed deletion is only logged and not rethrown, so from the finally block it never
     * replaces an exception from the write.
     */
    private void removeCacheLockFile() {
        try {
            FileUtil.delete(mCacheFileLock);
        } catch (IOException e) {
            logger.warn("Can't delete cache file lock={}", mCacheFileLock);
        }
    }
    
    public void setReadingReady(boolean isReadingReady) {
        mIsReadingReady = isReadingReady;
    }
    
    @Override
    public boolean isReadingReady() {
        return mIsReadingReady;
    }
}
