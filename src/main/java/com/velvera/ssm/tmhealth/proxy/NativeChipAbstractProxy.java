/*
 * Answers sensor reading and limit queries for a wrapped INativeChip from in-memory maps keyed by
 * IMonitorItemObject.getKey(), and passes configuration calls such as resetSwitch and the core
 * temperature and thermal guide settings straight to the wrapped chip. Building the proxy with a
 * real chip derives a cache file path and a lock file path from the chip name and slave, then
 * calls the subclass's refreshTimeStamp. Each cache lookup first waits through checkReadingReady,
 * then reads a map and throws ChipException if the key is absent. Subclasses fill the maps and
 * decide readiness, and can use the lock file helpers to wait while another writer holds the cache
 * file.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.tmhealth.TMHealthConstants;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NativeChipAbstractProxy implements INativeChip
{
   private static Logger logger = LoggerFactory.getLogger(NativeChipProxy.class);

   /**
    * Wrapped chip that supplies the chip name and receives the delegated configuration calls; it
    * must be set before initCacheFilename runs, because that method reads its name.
    */
   protected INativeChip mRealChip;
   protected String mCacheFileName;
   protected String mCacheFileLock;

   /**
    * Suffix appended to the cache path; it starts empty, so a proxy with no slave uses
    * reading_<chipName>.cache.
    */
   private String mSlave = "";

   protected boolean mFirsetAgentInitial = false;

   /**
    * Private and class-wide, so it is reachable only through the two static accessors below; the
    * per-instance checks use mStampExpiredLimit and mFileExpiredLimit instead.
    */
   private static long MAX_FILE_EXPIRED_TIME = 60L;

   /**
    * Age limit that subclasses compare against mTimeStamp; volatile so a value written by
    * setStampExpiredLimit is seen by reader threads without taking the lock.
    */
   protected volatile long mStampExpiredLimit = 60L; // internal expired check
                                                  // limit

   protected volatile long mFileExpiredLimit = 60L; // to
                                                        // open
                                                        // file
                                                        // and
                                                        // check
                                                        // file
                                                        // date
                                                        // limit

   protected volatile Date mTimeStamp = new Date();

   public static synchronized void setMaxFileExpiredTime(long aExpiredTime)
   {
      MAX_FILE_EXPIRED_TIME = aExpiredTime;
   }

   public static long getMaxFileExpiredTime()
   {
      return MAX_FILE_EXPIRED_TIME;
   }

   public NativeChipAbstractProxy ()
   {
   }

   /**
    * mRealChip is assigned before initCacheFilename, which needs its name. initCacheFilename calls
    * the subclass's refreshTimeStamp before any subclass constructor body runs, so an
    * implementation can rely only on fields set here.
    */
   public NativeChipAbstractProxy(INativeChip aRealChip)
   {
      mRealChip = aRealChip;
      initCacheFilename();

      logger.debug("Create chip proxy ,chip name={}", aRealChip.getChipName());
      if (logger.isDebugEnabled())
      {
         logger.debug("mCacheFileName={}", mCacheFileName);
         logger.debug("mCacheFileLock={}", mCacheFileLock);
      }
   }

   public String getCacheFileName()
   {
      return mCacheFileName;
   }

   public String getCacheFileNameLock()
   {
      return mCacheFileLock;
   }

   /**
    * Field initializers run before the constructor body even though they are declared after it, so
    * these maps already exist when refreshTimeStamp is first called; ConcurrentHashMap lets
    * monitor threads read while a subclass fills or replaces them.
    */
   protected Map<String, Integer> mCacheReadingMap = new ConcurrentHashMap<String, Integer>();
   protected Map<String, Boolean> mCacheThermalTextMap = new ConcurrentHashMap<String, Boolean>();
   protected Map<String, Integer> mCacheHighMap = new ConcurrentHashMap<String, Integer>();
   protected Map<String, Integer> mCacheLowMap = new ConcurrentHashMap<String, Integer>();
   protected Map<String, Integer> mCacheFanDivisorMap = new ConcurrentHashMap<String, Integer>();
   /**
    * Raw section-name-to-map structure that a subclass loads and then spreads into the typed maps
    * above.
    */
   protected Map<String, Map<String, ?>> mTempMap = new ConcurrentHashMap<String, Map<String, ?>>();
   
   /**
    * Holds one chip-wide flag under the key "all" rather than one entry per monitor item.
    */
   protected Map<String, Boolean> mUnrestrictedFanMap = new ConcurrentHashMap<String, Boolean>();

   /**
    * Rebuilds both file paths and the time stamp, so later lookups use the cache file for the new
    * slave.
    */
   public void setSlave(String slave)
   {
      mSlave = slave;
      initCacheFilename();
   }

   /**
    * Example: slave "2" gives CACHE_FULL_PATH + "reading_" + chipName + "2", followed by ".cache"
    * or ".lock". Chips whose name contains the MEMDIMM_DDR3 name drop the slave, so every slave of
    * such a chip shares one pair of files.
    */
   protected void initCacheFilename()
   {
      String tmp_slave = mSlave;
      if (mRealChip.getChipName().contains(ChipEnum.MEMDIMM_DDR3.getName()))
      {
         tmp_slave = "";
      }

      String prefix = StringUtil.apendStrings(TMHealthConstants.CACHE_FULL_PATH, "reading_", mRealChip
            .getChipName(), tmp_slave);
      mCacheFileName = StringUtil.apendStrings(prefix, ".cache");
      mCacheFileLock = StringUtil.apendStrings(prefix, ".lock");

      // Re-stamped after the paths change so the stamp reflects the new cache file.
      refreshTimeStamp();
   }

   protected abstract void refreshTimeStamp();

   public String getChipName()
   {
      return mRealChip.getChipName();
   }

   public INativeChip getRealChip()
   {
      return mRealChip;
   }

   /**
    * Every public getter follows this pattern: a ChipException passes through unchanged, and any
    * other Throwable, such as a NullPointerException from a null aObj, is wrapped, so callers only
    * have to handle ChipException.
    */
   public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheHighData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheLowData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheReadingData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   /**
    * Unlike the other lookups, a missing divisor returns -1 instead of throwing. checkReadingReady
    * runs outside the try, so its ChipException is not wrapped a second time.
    */
   public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
   {
      checkReadingReady();

      try
      {
         Integer reading = mCacheFanDivisorMap.get(aObj.getKey());

         logger.debug("{} fan divisor from cache... {}", aObj.getKey(),
               reading);
         if (reading == null)
         {
            return -1;
         }

         return reading;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheLowData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getFanReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheReadingData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }

   }

   /**
    * Reads mCacheReadingMap inline rather than through getCacheReadingData, and names the item by
    * getName in its error message.
    */
   public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         checkReadingReady();
         String key = aObj.getKey();
         Integer reading = mCacheReadingMap.get(key);
         if (reading == null)
         {
            throw new ChipException("Monitor item " + aObj.getName()
                  + " does not exist.");
         }

         return reading;
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getTemperatureHighLimit(IMonitorItemObject aObj)
         throws ChipException
   {
      try
      {
         return getCacheHighData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getTemperatureReading(IMonitorItemObject aObj)
         throws ChipException
   {
      try
      {
         return getCacheReadingData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheHighData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheLowData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheReadingData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   /**
    * Bypasses the cache completely; the reset acts on the real chip.
    */
   public void resetSwitch(IMonitorItemObject aObj) throws ChipException
   {
      mRealChip.resetSwitch(aObj);
   }

   public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheHighData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheLowData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public int getPowerReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         return getCacheReadingData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   @Override
   public boolean isSupportThermalText(IMonitorItemObject aObj)
      throws ChipException
   {
      try
      {
         return getCacheThermalTextData(aObj.getKey());
      }
      catch (ChipException e)
      {
         throw e;
      }
      catch (Throwable e)
      {
         throw new ChipException(e);
      }
   }

   public synchronized void setStampExpiredLimit(long aExpiredLimit)
   {
      mStampExpiredLimit = aExpiredLimit;
   }

   /**
    * Polls at most four times with a 1000 ms sleep between polls, then returns even if the lock is
    * still present, so callers go ahead after about four seconds.
    */
   protected void waitLockFileRelease()
   {
      try
      {
         int times = 1;
         while ((checkLockFileExist() && times <= 4))
         {
            logger.info("wait for Lock File release...{}", times);
            Thread.sleep(1000);
            times++;
         }
      }
      catch (InterruptedException e)
      {
         // An interrupt ends the wait early and the caller continues as if the lock had been
         // released.
         logger.error("InterruptedException:", e);
      }

   }

   /**
    * Returns true when the lock counts as held. A lock file whose age reaches the stale threshold
    * is deleted and reported as free.
    */
   protected boolean checkLockFileExist()
   {
      if (!FileUtil.isExist(mCacheFileLock))
      {
         return false;
      }

      File f = new File(mCacheFileLock);
      Date now = new Date();
      int sec = DateUtil.subtractionSec(new Date(f.lastModified()), now);

      // Example: with mFileExpiredLimit 60, a lock aged 121 is deleted, and one aged 120 still
      // blocks.
      if (sec > mFileExpiredLimit * 2)
      {
         try
         {
            FileUtil.delete(mCacheFileLock);
         }
         catch (Exception e)
         {
            logger.error("Can't delete the TMhealth2 cache lock file.", e);
            // If the stale lock cannot be deleted, it still counts as held.
            return true;
         }
         return false;
      }
      return true;
   }

   /**
    * Shared by the reading getters for current, fan, temperature, voltage and power: wait for
    * readiness, then treat a null map entry as a missing sensor.
    */
   protected int getCacheReadingData(String aKey) throws ChipException
   {
      checkReadingReady();
      Integer reading = mCacheReadingMap.get(aKey);

      logger.debug("{} reading from cache... {}",aKey,reading);

      if (reading == null)
      {
         throw new ChipException("The sensor " + aKey + " does not exist.");
      }

      return reading;
   }

   /**
    * Shared by the current, fan, voltage and power low-limit getters; an absent key throws rather
    * than returning a default.
    */
   protected int getCacheLowData(String aKey) throws ChipException
   {
      checkReadingReady();

      Integer reading = mCacheLowMap.get(aKey);

      logger.debug("{} low limit from cache... {}",aKey,reading);

      if (reading == null)
      {
         throw new ChipException("The sensor " + aKey
               + " low limit does not exist.");
      }

      return reading;
   }

   /**
    * Shared by the current, temperature, voltage and power high-limit getters, using the same rule
    * for absent keys.
    */
   protected int getCacheHighData(String aKey) throws ChipException
   {
      checkReadingReady();

      Integer reading = mCacheHighMap.get(aKey);

      logger.debug("{} high limit from cache... {}",aKey,reading);

      if (reading == null)
      {
         throw new ChipException("The sensor" + aKey
               + " high limit does not exist.");
      }

      return reading;
   }
   /**
    * Returns the cached flag as stored; an absent key throws instead of defaulting to false.
    */
   protected Boolean getCacheThermalTextData(String aKey) throws ChipException
   {
      checkReadingReady();

      Boolean reading = mCacheThermalTextMap.get(aKey);

      logger.debug("{} isSupportThermalText from cache... {}",aKey,reading);

      if (reading == null)
      {
         throw new ChipException("The sensor" + aKey
               + " high limit does not exist.");
      }

      return reading;
   }

   public synchronized void setFileExpiredLimit(long aExpiredTime)
   {
      mFileExpiredLimit = aExpiredTime;
   }

   /**
    * Example: if isReadingReady never becomes true, checks 1 through 9 each sleep for 1000, and
    * the 10th failed check throws, so there are nine pauses in all.
    */
   private void checkReadingReady() throws ChipException
   {
      int maxTimes = 10;
      int count = 0;
      while (!isReadingReady())
      {
         if (++count >= maxTimes)
         {
            throw new ChipException("Reading is not ready.");
         }

         ThreadUtil.sleep(1000);
      }
   }

   public abstract boolean isReadingReady();

   /**
    * These accessors are pure pass-throughs and do not touch the cache maps.
    */
   public int getCoreTempChipCode()
   {
      return mRealChip.getCoreTempChipCode();
   }

   public void setCoreTempChipCode(int aCoreTempChipCode)
   {
      mRealChip.setCoreTempChipCode(aCoreTempChipCode);
   }

   public int getThermalGuideChipType()
   {
      return mRealChip.getThermalGuideChipType();
   }

   public void setThermalGuideChipType(int aThermalGuideChipType)
   {
      mRealChip.setThermalGuideChipType(aThermalGuideChipType);
   }

   public boolean displayThermalText()
   {
      return mRealChip.displayThermalText();

   }

   /**
    * Always throws; this proxy does not expose a slave byte.
    */
   @Override
   public byte getChipSlave() throws ChipException
   {
      throw new ChipException("Not implement.");
   }

   /**
    * Returns false when the "all" flag has never been set.
    */
   @Override
   public boolean isUnrestrictedFan()
   {
      if( !mUnrestrictedFanMap.containsKey("all") ){
         return false;
      }
      return mUnrestrictedFanMap.get("all");
   }

   @Override
   public void setUnrestrictedFan(boolean aFlag)
   {
      mUnrestrictedFanMap.put("all", aFlag);
   }

}
