/*
 * Base for GPU chips in which every fan, voltage, switch, current and power accessor throws
 * ChipException, so a caller that sends one of those monitor items to a GPU chip gets an exception
 * instead of a value. Temperature accessors are not overridden here, so they come from
 * ChipGenericHealth or a subclass. Nothing in this class touches the bus or holds state.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public abstract class AbstractChipGPU extends ChipGenericHealth
{
	// ============== FAN ==============
	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException
	{
		// The message names the item kind, so the log shows which kind of accessor was wrongly
		// called. The other methods below use the same wording for their own kind.
		throw new ChipException("GPU does not have fan monitor items.");
	}
	
	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have fan monitor items.");
	}

	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have fan monitor items.");
	}
	
	// ============== VOLTAGE ==============
	
	@Override
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have voltage monitor items.");
	}
	
	/**
	 * Unlike the accessors around it, this conversion hook returns 0 for any function name and raw
	 * value, so a caller that reaches it gets a zero voltage instead of an error.
	 */
	@Override
	protected int getCookedVoltagegReading(String voltFunction, int rawReading)
	{
		return 0;
	}

	@Override
	public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have voltage monitor items.");
	}

	@Override
	public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have voltage monitor items.");
	}
	
	// ============== SWITCH ==============
	
	@Override
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have switch monitor items.");
	}

	/**
	 * Resetting a switch throws here too, whereas the GPIO base accepts the same call and does
	 * nothing.
	 */
	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have switch monitor items.");
	}
	
	// ============== CURRENT ==============

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have current monitor items.");
	}

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have current monitor items.");
	}

	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have current monitor items.");
	}
	
	// ============== POWER ==============

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPU does not have power monitor items.");
	}
}
