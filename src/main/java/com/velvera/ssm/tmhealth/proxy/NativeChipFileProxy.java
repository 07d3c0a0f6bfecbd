/*
 * Loads a serialized map of maps from the cache file and installs its "FanDivisor", "High", "Low",
 * "Reading", "ThermalText" and "UnrestrictedFan" sections as the maps that the inherited getters
 * read. Each getter reloads the file when its key is missing, and the reading-type getters also
 * reload when mTimeStamp has aged past mStampExpiredLimit. readCacheFile waits for the lock file,
 * retries failed loads, and throws CacheFileExpiredExcpetion once the file's age reaches
 * mFileExpiredLimit. The getters catch that exception, attach the last cached value with
 * setOldReading and rethrow it, so callers receive stale data together with the expiry signal.
 * isReadingReady always returns true, so the base readiness wait never sleeps.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.common.BeanUtil;
import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NativeChip Decorator, read cache file while getting the reading
 */
public class NativeChipFileProxy extends NativeChipAbstractProxy implements
      INativeChip
{
   private static Logger logger = LoggerFactory
         .getLogger(NativeChipFileProxy.class);

   /**
    * The super constructor builds the paths and calls refreshTimeStamp. If the file does not
    * exist, File.lastModified returns 0, so the stamp is the epoch and the first reading lookup
    * forces a load.
    */
   public NativeChipFileProxy(INativeChip aRealChip)
   {
      super(aRealChip);
   }

   /**
    * Reading getters reload on a stale stamp or a missing key. The limit getters below reload only
    * on a missing key, but any reload replaces every map, so their values also change whenever a
    * reading getter reloads.
    */
   public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getCurrentReading(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheHighMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getCurrentHighLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheHighData(aObj.getKey()));
         throw ex;
      }
   }

   public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheLowMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getCurrentLowLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheLowData(aObj.getKey()));
         throw ex;
      }
   }

   public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheFanDivisorMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getFanDivisor(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         // Reads the map directly, so an absent key gives null here rather than throwing.
         ex.setOldReading(mCacheFanDivisorMap.get(aObj.getKey()));
         throw ex;
      }
   }

   public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheLowMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getFanLowLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheLowData(aObj.getKey()));
         throw ex;
      }
   }

   public int getFanReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }

         return super.getFanReading(aObj);

      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getSwitchReading(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   public int getTemperatureHighLimit(IMonitorItemObject aObj)
         throws ChipException
   {
      try
      {
         if (!mCacheHighMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getTemperatureHighLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheHighData(aObj.getKey()));
         throw ex;
      }
   }

   public int getTemperatureReading(IMonitorItemObject aObj)
         throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getTemperatureReading(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         // The reload decision checks mCacheReadingMap, not the thermal text map.
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.isSupportThermalText(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         // The boolean is passed to setOldReading as 1 for true and 0 for false.
         ex.setOldReading(getCacheThermalTextData(aObj.getKey())? 1: 0);
         throw ex;
      }
   }
   public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheHighMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getVoltageHighLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheHighData(aObj.getKey()));
         throw ex;
      }
   }

   public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheLowMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getVoltageLowLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheLowData(aObj.getKey()));
         throw ex;
      }
   }

   public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getVoltageReading(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheHighMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getPowerHighLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheHighData(aObj.getKey()));
         throw ex;
      }
   }

   public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (!mCacheLowMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getPowerLowLimit(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheLowData(aObj.getKey()));
         throw ex;
      }
   }

   public int getPowerReading(IMonitorItemObject aObj) throws ChipException
   {
      try
      {
         if (checkTimeStampExpired()
               || !mCacheReadingMap.containsKey(aObj.getKey()))
         {
            readCacheFile();
         }
         return super.getPowerReading(aObj);
      }
      catch (CacheFileExpiredExcpetion ex)
      {
         ex.setOldReading(getCacheReadingData(aObj.getKey()));
         throw ex;
      }
   }

   /**
    * The stamp is the file's modification time, not the load time, so cache freshness is measured
    * from when the file was written.
    */
   protected void refreshTimeStamp()
   {
      mTimeStamp = new Date(new File(mCacheFileName).lastModified());
   }

   /**
    * Synchronized so only one thread loads at a time; threads that were waiting then hit the early
    * return below.
    */
   private synchronized void readCacheFile() throws ChipException
   {
      waitLockFileRelease();

      // After waiting, this skips the load when another thread has just loaded a file whose stamp
      // is still fresh.
      if (!checkTimeStampExpired() && !mTempMap.isEmpty())
         return;
      logger.debug("Cache file exist.");
      boolean isSuccess = false;
      // Example of the limits: retry runs from 0 to 21, so there are up to 22 attempts with 21
      // pauses of 50 between them before the failure escapes.
      int maxRetry = 20; // Max retry times
      int retry = 0;
      long sleepTime = (long) 50; 
      do
      {
         Exception ex = null;
         try
         {
            
            File f = new File(mCacheFileName);
            Date fd = new Date(f.lastModified());
            Date now = new Date();
            // The age is taken before the read, from the file's modification time at that moment.
            int s = DateUtil.subtractionSec(fd, now);

            mTempMap = BeanUtil.readObjectWithNIO(Map.class,
                  mCacheFileName);
            
            // The maps are installed before the expiry check, so an expired file still becomes the
            // cache that the getters' catch blocks read.
            writeTmpMapToCacheMap();
            if( logger.isDebugEnabled() )
            {
               logger.debug("stamp duration={}, mFileExpiredLimit={}", s, mFileExpiredLimit);
            }
            
            if (s >= mFileExpiredLimit )
            {
               // This exception is caught by the catch below and retried like any other failure,
               // so an expired file is re-read on every attempt until retries run out.
               throw new CacheFileExpiredExcpetion("Cache file is expired.");
            }
            logger.debug("Cache is not expired. (now={},file date={}", now, fd);
            isSuccess = true;
         }
         catch (Exception e)
         {
            ex = e;
         }finally
         {
            if( ex != null)
            {
               logger.warn("read cache fail",ex);
               
               // Example: the failure with retry 21 is the first one where retry exceeds 20, so it
               // is rethrown, keeping its expiry type if it has one.
               if( retry > maxRetry )
               {
                  if( ex instanceof CacheFileExpiredExcpetion)
                     throw (CacheFileExpiredExcpetion)ex;
                  
                  throw new ChipException(ex);
               }
               
               ThreadUtil.sleep(sleepTime);
               retry ++;
            }
            
         }
      }while (!isSuccess);
      
      // Runs only after a successful load, so a failed load leaves the previous stamp in place.
      refreshTimeStamp();
   }

   /**
    * Example: with mStampExpiredLimit 60, an age of 59 counts as fresh and an age of 60 counts as
    * expired.
    */
   private boolean checkTimeStampExpired()
   {
      Date now = new Date();

      int sec = DateUtil.subtractionSec(mTimeStamp, now);
      if( logger.isDebugEnabled() )
      {
         logger.debug("Duration={},mExpiredLimit={}, Check internal time stamp: {}",sec,mStampExpiredLimit,sec < mStampExpiredLimit);
      }
      
      if ( sec < mStampExpiredLimit)
      {
         return false;
      }
      

      return true;
   }

   
   /**
    * Replaces each map reference instead of merging, so a reader sees either the whole old map or
    * the whole new one; a section missing from the file leaves that field null.
    */
   @SuppressWarnings("unchecked")
   private void writeTmpMapToCacheMap()
   {
      if (mTempMap == null)
         return;

      mCacheFanDivisorMap = (Map<String, Integer>)mTempMap.get("FanDivisor");
      mCacheHighMap = (Map<String, Integer>)mTempMap.get("High");
      mCacheLowMap = (Map<String, Integer>)mTempMap.get("Low");
      mCacheReadingMap = (Map<String, Integer>)mTempMap.get("Reading");
      mCacheThermalTextMap = (Map<String, Boolean>)mTempMap.get("ThermalText");
      mUnrestrictedFanMap = (Map<String, Boolean>)mTempMap.get("UnrestrictedFan");
      logger.debug("mCacheReadingMap_r={}", mCacheReadingMap);
   }

   /**
    * Data comes from a synchronous file load, so there is nothing to wait for.
    */
   @Override
   public boolean isReadingReady()
   {
      return true;
   }

}
