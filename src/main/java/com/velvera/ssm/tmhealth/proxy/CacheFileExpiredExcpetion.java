package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.tmhealth.chip.ChipException;

/*
 * Thrown when the cached sensor data has expired; may carry the last known reading.
 */
public class CacheFileExpiredExcpetion extends ChipException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null unless setOldReading is called, so callers must check it before unboxing to int.
	 */
	private Integer mOldReading;
	
	public Integer getOldReading() {
		return mOldReading;
	}
	
	public void setOldReading(int aOldReading) {
		mOldReading = aOldReading;
	}
	
	public CacheFileExpiredExcpetion(String aSMsg, Throwable aThr)
	{
		super(aSMsg, aThr);
	}
	
	public CacheFileExpiredExcpetion(String aSMsg)
	{
		super(aSMsg);
	}
	
	public CacheFileExpiredExcpetion(Throwable aThr)
	{
		super(aThr);
	}
}
