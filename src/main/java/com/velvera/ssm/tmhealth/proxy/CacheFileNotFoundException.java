/*
 * ChipException subclass with no state of its own; each constructor forwards its message and/or
 * cause unchanged to the superclass.
 */
package com.velvera.ssm.tmhealth.proxy;

import com.velvera.ssm.tmhealth.chip.ChipException;

@SuppressWarnings("serial")
public class CacheFileNotFoundException extends ChipException {
	
	public CacheFileNotFoundException(String aSMsg, Throwable aThr)
	{
		super(aSMsg, aThr);
	}
	
	public CacheFileNotFoundException(String aSMsg)
	{
		super(aSMsg);
	}
	
	public CacheFileNotFoundException(Throwable aThr)
	{
		super(aThr);
	}
}
