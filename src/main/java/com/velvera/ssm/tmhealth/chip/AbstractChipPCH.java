/*
 * Base for PCH chips in which every fan, voltage, switch, current and power accessor throws
 * ChipException, with the chip's name from getChipName() in the message so the error shows which
 * chip was asked. Temperature accessors are not overridden here, so they come from
 * ChipGenericHealth or a subclass. No bus access or state lives in this class.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

/**
 * An abstract class of PCH chip.
 * Currently, the PCH chip is used to monitor temperature.
 * 
 *
 */
public abstract class AbstractChipPCH extends ChipGenericHealth
{
	// ============== FAN ==============

	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have fan monitor items.");	
	}

	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have fan monitor items.");
	}

	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have fan monitor items.");
	}
	
	/**
	 * The voltage accessors follow the same pattern; only the item kind in the message changes.
	 */
	@Override
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have voltage monitor items.");
	}
	
	/**
	 * Returns 0 for any function name and raw value instead of throwing like the public voltage
	 * accessors.
	 */
	@Override
	protected int getCookedVoltagegReading(String voltFunction, int rawReading)
	{
		return 0;
	}

	@Override
	public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have voltage monitor items.");
	}
	
	@Override
	public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have voltage monitor items.");
	}
	
	@Override
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have switch monitor items.");
	}

	/**
	 * Resetting a switch throws here as well, unlike the GPIO base, which ignores the call.
	 */
	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have switch monitor items.");
	}
	
	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have current monitor items.");
	}

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have current monitor items.");
	}
	
	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have current monitor items.");
	}

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have power monitor items.");
	}
	
	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException(getChipName() + " does not have power monitor items.");
	}
}
