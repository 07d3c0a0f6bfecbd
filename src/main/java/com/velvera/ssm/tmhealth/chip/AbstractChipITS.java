/*
 * Base for ITS chips that rejects current and power accessors with ChipException. Fan values come
 * from two register reads that are combined and passed through ChipGenericHealth's fan conversion
 * with a fixed divisor of 2. The fan reading and the fan low limit both go through
 * fetchFanReading: the reading uses the item's own slave and offset, and the low limit uses those
 * of the item's second parameter.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;

/**
 * An abstract class of ITS chip.
 *
 */
public abstract class AbstractChipITS extends ChipGenericHealth
{
	// ============== CURRENT ==============

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have current monitor items.");
	}

	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have current monitor items.");
	}
	
	// ============== POWER ==============

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("ITS chip does not have power monitor items.");
	}

	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
	{
		// A constant divisor, matching the 2 that fetchFanReading passes to getCookedFanReading.
		return 2;
	}

	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		IParameterObject paraterObj = aObj.getParaIndex2();
		return fetchFanReading(aObj.getSource(), aObj.getBusType(),
				paraterObj.getSlave(), (byte) paraterObj.getOffset());
	}

	/**
	 * Reading two bytes via Index Read method.
	 * [low byte, high byte]
	 * 
	 * @param aSource
	 * @param aBusType
	 * @param aSlave
	 * @param aOffset
	 * @return fan readings
	 * @throws ChipException
	 */
	private int fetchFanReading(
			int aSource,
			byte aBusType,
			int aSlave,
			byte aOffset) throws ChipException
	{
		// Two bytes
		byte lowByte = getRawReading(aSource, aBusType,
				aSlave, aOffset);
		// The high byte sits 0x0B past the low one, so offset 0x10 reads 0x10 and 0x1B. The sum is
		// cast to byte, so an offset of 0xF8 wraps to 0x03 for the high byte.
		byte highByte = getRawReading(aSource, aBusType,
				aSlave, (byte) (aOffset + 0x0B));

		// Only a pair in which both bytes are 0xFF yields 0. Otherwise, for example, low 0x34 and
		// high 0x12 combine to the raw value 0x1234 (4660) before conversion.
		if (lowByte == (byte) 0xFF && highByte == (byte) 0xFF)
		{
			return 0;
		}
		else
		{
			// The common formula.
			int reading = (highByte & 0xFF) << 8 | (lowByte & 0xFF);
			return super.getCookedFanReading(reading, 2);
		}
	}

	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException
	{
		return fetchFanReading(aObj.getSource(), aObj.getBusType(),
				aObj.getSlave(), (byte) aObj.getOffset());
	}
}
