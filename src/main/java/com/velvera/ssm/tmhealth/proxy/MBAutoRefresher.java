/*
 * Polls one motherboard's sensor readings in the background and periodically writes them to cache
 * files, through one shared instance. At construction, each monitor item on a NativeChipProxy chip
 * is sorted into a high, medium or low priority set. startReadingThread then fetches once, marks
 * all items ready and starts two threads. The reading thread ticks about once a second, reloading
 * the polling intervals when the config file's date changes and fetching each set whose interval
 * divides the tick counter. The cache thread has each proxy chip write its cache file at the
 * configured cache interval.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.DefaultErrorHandler;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.ipmi.HealthInfoConfigHelper;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBAutoRefresher {
    private static Logger logger = LoggerFactory.getLogger(MBAutoRefresher.class);

    private long mInterval;
    private IMotherboardObject mMBObj;
    private int count = 0;
    /**
     * Shared instance; replaced whenever getInstance(aMBObj) receives a different motherboard
     * object.
     */
    private static volatile MBAutoRefresher mInstance = null;
    /**
     * The three priority sets are filled only in the constructor and are afterwards only read by
     * the polling code.
     */
    private Set<IMonitorItemObject> mHighPriItems = new HashSet<IMonitorItemObject>();
    private Set<IMonitorItemObject> mMediumPriItems = new HashSet<IMonitorItemObject>();
    private Set<IMonitorItemObject> mLowPriItems = new HashSet<IMonitorItemObject>();
    /**
     * Copy-on-write, so an iteration over getListeners() sees a stable snapshot even while
     * addListener or clearListener run on another thread.
     */
    private List<IReadingListener> mListeners = new CopyOnWriteArrayList<IReadingListener>();
    private ReadingPollingInterval mPollingInterval;

    private String pollingPropLastModifyTime;

    List<IReadingListener> getListeners() {
        return mListeners;
    }

    /**
     * Creates the instance on first use or when aMBObj is not equal to the held motherboard.
     * Otherwise the existing instance is returned with its sets and threads.
     */
    public synchronized static MBAutoRefresher getInstance(IMotherboardObject aMBObj) {
        if (mInstance == null || !mInstance.mMBObj.equals(aMBObj)) {
            mInstance = new MBAutoRefresher(aMBObj);
        }

        return mInstance;
    }

    public synchronized static MBAutoRefresher getInstance() {
        if (mInstance == null) {
            throw new RuntimeException("MBAutoRefresher don't initial.");
        }

        return mInstance;
    }

    private MBAutoRefresher(IMotherboardObject aMBObj) {
        // Read only by getInterval and setInterval; the cache thread takes its period from the
        // polling config instead.
        mInterval = HealthInfoConfigHelper.getCacheRefreshInterval();

        // Recorded next to the config load so that isFileChanged compares against the date of the
        // intervals just read.
        pollingPropLastModifyTime =
                FileUtil.getLastModifiedDate(ReadingPollingIntervalConfigHandler.FILE_PATH);
        mPollingInterval = ReadingPollingIntervalConfigHandler.readConfig();
        dumpPollingIntervalInfo();

        mMBObj = aMBObj;
        // Sorting failures are logged rather than rethrown, so the instance is still created with
        // whatever items were sorted before the error.
        try {
            categorySensorPriority();
        } catch (Throwable e) {
            logger.error("", e);
        }
    }

    private void dumpPollingIntervalInfo() {
        if (logger.isDebugEnabled()) {
            logger.debug("Reading polling interval: high={}, med={}, low={}. CacheUpdateInterval={}",
                    mPollingInterval.getHighPriorityInterval(),
                    mPollingInterval.getMedPriorityInterval(),
                    mPollingInterval.getLowPriorityInterval(),
                    mPollingInterval.getCacheUpdateInterval());
        }
    }

    /**
     * Only items on NativeChipProxy chips are kept, which lets fetchReading and setReadingReady
     * cast without checking. Switches always go high. Non-power-supply temperatures also go high,
     * other non-power-supply items go medium, and the remaining power-supply items go low.
     */
    private void categorySensorPriority() {
        Iterator<IChipObject> it = mMBObj.getHealthChips().iterator();
        while (it.hasNext()) {
            IChipObject chipObj = it.next();
            try {
                INativeChip iNativeChip = chipObj.getInternalChip();
                if (!(iNativeChip instanceof NativeChipProxy)) {
                    continue;
                }
                Iterator<IMonitorItemObject> itItem = chipObj.getMonitorItems().iterator();
                while (itItem.hasNext()) {
                    IMonitorItemObject item = itItem.next();
                    MonitorItemOperatorEnum category =
                            MonitorItemOperatorEnum.parseString(item.getCategory());
                    if (category == MonitorItemOperatorEnum.SWITCH) {
                        mHighPriItems.add(item);
                    } else if (!item.isPSSensor() && category == MonitorItemOperatorEnum.TEMP) {
                        mHighPriItems.add(item);
                    } else if (!item.isPSSensor()) {
                        mMediumPriItems.add(item);
                    } else {
                        mLowPriItems.add(item);
                    }
                }
            } catch (ChipException ex) {
                logger.error("", ex);
            }
        }
    }

    /**
     * Guarded by the synchronized start and stop methods; startReadingThread treats both jobs
     * being null as not running.
     */
    private UpdateCacheJob mUpdateCacheJob = null;
    private ReadingJob mReadingJob = null;
    private Thread mReadingThread = null;
    private Thread mUpdateCacheThread = null;

    public synchronized void startReadingThread() {
        if (mUpdateCacheJob == null && mReadingJob == null) {
            // Starting at the low interval makes the first call fetch the low set plus every set
            // whose interval divides it. For example, with low=6, high=2 and med=4, low and high
            // are fetched and count goes to 1.
            count = mPollingInterval.getLowPriorityInterval();// Let count reach a common lcm value at the very beginning.
            triggerFetchReading();
            setAllReadingReady();

            mUpdateCacheJob = new UpdateCacheJob();
            mUpdateCacheThread = new Thread(mUpdateCacheJob, "update-reading-cache-thread");
            mUpdateCacheThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
            logger.debug("Start update cache thread............");
            mUpdateCacheThread.start();

            mReadingJob = new ReadingJob();
            mReadingThread = new Thread(mReadingJob, "reading-thread");
            mReadingThread.setUncaughtExceptionHandler(DefaultErrorHandler.get());
            logger.debug("Start reading thread............");
            mReadingThread.start();
        }
    }

    /**
     * Sets the stop flag and waits at most 20 s. The loop sees the flag only after its current
     * sleep, so with a longer cache interval, join can return while the thread is still alive.
     */
    public synchronized void stopUpdateCacheThread() {
        logger.debug("Start to stop update reading cache thread.");
        if (mUpdateCacheJob != null) {
            mUpdateCacheJob.stop();
        }

        if (mUpdateCacheThread != null) {
            try {
                mUpdateCacheThread.join(20000);
            } catch (Exception e) {
                logger.error("Stop update reading cache thread failed.", e);
            }
        }

        // Clearing these lets startReadingThread run again, but only once stopReadingThread has
        // also cleared mReadingJob.
        mUpdateCacheThread = null;
        mUpdateCacheJob = null;
        logger.debug("Finish to stop update reading cache thread.");
    }

    /**
     * Uses the same flag-and-join pattern. A reading tick sleeps one second plus the time of any
     * fetch in progress.
     */
    public synchronized void stopReadingThread() {
        logger.debug("Start to stop reading thread.");
        if (mReadingJob != null) {
            mReadingJob.stop();
        }

        if (mReadingThread != null) {
            try {
                mReadingThread.join(20000);
            } catch (Exception e) {
                logger.error("Stop reading thread failed.", e);
            }
        }
        mReadingJob = null;
        logger.debug("Finish to stop reading thread.");
    }

    /**
     * Called once per tick; the sets are fetched in the order low, high, medium. With low=6,
     * high=2 and med=3, count 6 fetches all three and resets. The following ticks then see 1
     * (nothing), 2 (high), 3 (medium), 4 (high), 5 (nothing) and 6 (all again).
     */
    private void triggerFetchReading() {
        if (count % mPollingInterval.getLowPriorityInterval() == 0) {
            logger.debug("start to fetch low+ priority sensor items.[{}]", count);
            fetchReading(mLowPriItems);
        }
        if (count % mPollingInterval.getHighPriorityInterval() == 0) {
            logger.debug("start to fetch high priority sensor items.[{}]", count);
            fetchReading(mHighPriItems);
        }
        if (count % mPollingInterval.getMedPriorityInterval() == 0) {
            logger.debug("start to fetch medium+ priority sensor items.[{}]", count);
            fetchReading(mMediumPriItems);
        }

        // Reset the counter when it reach the lcm of all polling interval, in order to prevent
        // overflow problem. The common lcm must be reached because every thing is based on it.
        if (count % mPollingInterval.getLowPriorityInterval() == 0) {
            // Between calls, count therefore stays between 1 and the low interval.
            count = 0;
        }
        count++;
    }

    private void setAllReadingReady() {
        setReadingReady(mHighPriItems);
        setReadingReady(mMediumPriItems);
        setReadingReady(mLowPriItems);
    }
    
    /**
     * A failure for one item is logged and the loop continues with the next item.
     */
    private void setReadingReady(Collection<IMonitorItemObject> aItems) {
        Iterator<IMonitorItemObject> it = aItems.iterator();
        while (it.hasNext()) {
            IMonitorItemObject item = it.next();
            try {
                NativeChipProxy chip = (NativeChipProxy) item.getChip().getInternalChip();
                chip.setReadingReady(true);
            }
            catch (ChipException ex) {
                logger.error("Set readingReady " + item.getName() + " failed:", ex);
            }
        }
    }
    
    /**
     * Each item is fetched through its own proxy chip, and a ChipException on one item is logged
     * without stopping the rest. Timing is taken only when debug logging is on.
     */
    private void fetchReading(Collection<IMonitorItemObject> aItems) {
        Date start = null;
        Date end = null;
        if (logger.isDebugEnabled()) {
            start = new Date();
            logger.debug("count={}, monitorItems size={}", count, aItems.size());
        }
        Iterator<IMonitorItemObject> it = aItems.iterator();
        while (it.hasNext()) {
            IMonitorItemObject item = it.next();
            try {
                NativeChipProxy chip = (NativeChipProxy) item.getChip().getInternalChip();
                chip.fetchReading(item);
            }
            catch (ChipException ex) {
                logger.error("Refresh reading " + item.getName() + " reading fail:", ex);
            }
        }
        
        if (logger.isDebugEnabled()) {
            end = new Date();
            logger.debug("fetch reading duration={}ms", end.getTime() - start.getTime());
        }
    }
    
    private class UpdateCacheJob implements Runnable {
        private boolean isTerminated = false;
        private long mInterval = 100000L;
        
        public UpdateCacheJob() {
            // Read once here, in seconds, so a later config reload by the reading thread does not
            // change the period until a new job is created. For example, 10 becomes 10000 ms,
            // while 2 falls back to the default.
            int interval = mPollingInterval.getCacheUpdateInterval();
            // Intervals shorter than 3 seconds fall back to the default.
            if (interval >= 3) {
                mInterval = interval;
            } else {
                logger.warn("Reading cache update interval from setting is too short({}s). Use default value({}s).", 
                        interval, 
                        ReadingPollingInterval.getDefaultCacheUpdateInterval());
                mInterval = ReadingPollingInterval.getDefaultCacheUpdateInterval();
            }
            mInterval *= 1000L;
        }
        
        /**
         * Each proxy chip writes its cache from all of its monitor items. An exception on one chip
         * is logged and the next chip is still processed.
         */
        private void writeCacheFile() {
            Iterator<IChipObject> it = mMBObj.getHealthChips().iterator();
            while (it.hasNext()) {
                IChipObject chipObj = it.next();
                try {
                    INativeChip chip = chipObj.getInternalChip();
                    if (chip instanceof NativeChipProxy) {
                        logger.debug("Refresh native chip reading: {}", chipObj.getInternalChip().getChipName());
                        ((NativeChipProxy) chip).writeCacheFile(chipObj.getMonitorItems());
                    }
                }
                catch (Exception ex) {
                    logger.error("Refresh chip " + chipObj.getKey() + " reading fail:", ex);
                }
            }
            logger.debug("end write cache file");
        }
        
        public void stop() {
            isTerminated = true;
        }
        
        @Override
	    public void run() {
            // The cache is written before the first sleep, so files appear as soon as the thread
            // starts; an interrupt ends the loop.
            while (!isTerminated) {
                try {
                    writeCacheFile();
                    Thread.sleep(mInterval);
                }
                catch (InterruptedException e) {
                    isTerminated = true;
                }
            }
        }
    }
    
    private class ReadingJob implements Runnable {
        private boolean isTerminated = false;
        
        public void stop() {
            isTerminated = true;
        }
        
        @Override
        public void run() {
            // One iteration is one counter tick: reload the intervals if the file date changed,
            // fetch the due sets, then sleep one second. Polling intervals are therefore counted
            // in ticks of at least a second.
            while (!isTerminated) {
                try {
                    if (isFileChanged()) {
                        mPollingInterval = ReadingPollingIntervalConfigHandler.readConfig();
                        dumpPollingIntervalInfo();
                    }
                    triggerFetchReading();
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e) {
                    isTerminated = true;
                }
            }
        }
        
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long aInterval) {
        this.mInterval = aInterval;
    }

    public void addListener(IReadingListener aListener) {
        mListeners.add(aListener);
    }

    public void clearListener() {
        mListeners.clear();
    }
    
    /**
     * The stored date is updated when it differs, so each edit is reported once and a repeat call
     * without a further change returns false.
     */
    public boolean isFileChanged() {
        String currentLastModifyTime =
                FileUtil.getLastModifiedDate(ReadingPollingIntervalConfigHandler.FILE_PATH);
        if (pollingPropLastModifyTime.equals(currentLastModifyTime)) {
            return false;
        }

        pollingPropLastModifyTime = currentLastModifyTime;
        return true;

    }
}
