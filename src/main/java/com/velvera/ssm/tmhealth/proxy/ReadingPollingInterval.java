/*
 * Holds the polling intervals for high-, medium- and low-priority monitor items plus the cache
 * update interval, with defaults of 3, 6, 12 and 10.
 */
package com.velvera.ssm.tmhealth.proxy;

public class ReadingPollingInterval {
    
    private static final int DEFAULT_CACHEUPDATE_INTERVAL = 10;
    
    private int mHighPriorityInterval = 3;
    private int mMedPriorityInterval = 6;
    private int mLowPriorityInterval = 12;
    private int mCacheUpdateInterval = DEFAULT_CACHEUPDATE_INTERVAL;
    
    public static int getDefaultCacheUpdateInterval() {
        return DEFAULT_CACHEUPDATE_INTERVAL;
    }

    /**
     * Valid only when high <= med <= low, with equality allowed; the cache update interval is not
     * checked. The defaults 3, 6, 12 pass, while 5, 4, 12 fails.
     */
    public boolean verify() {
        return mLowPriorityInterval >= mMedPriorityInterval && mMedPriorityInterval >= mHighPriorityInterval;
    }
    
    public int getHighPriorityInterval() {
        return mHighPriorityInterval;
    }

    public void setHighPriorityInterval(int aHighPriorityInterval) {
        this.mHighPriorityInterval = aHighPriorityInterval;
    }

    public int getMedPriorityInterval() {
        return mMedPriorityInterval;
    }

    public void setMedPriorityInterval(int aMedPriorityInterval) {
        this.mMedPriorityInterval = aMedPriorityInterval;
    }

    public int getLowPriorityInterval() {
        return mLowPriorityInterval;
    }

    public void setLowPriorityInterval(int aLowPriorityInterval) {
        this.mLowPriorityInterval = aLowPriorityInterval;
    }

    public void setCacheUpdateInterval(int aInterval) {
        mCacheUpdateInterval = aInterval;
    }
    
    public int getCacheUpdateInterval() {
        return mCacheUpdateInterval;
    }
}
