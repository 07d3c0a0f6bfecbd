/*
 * Converts raw voltage register values into scaled integers and derives fan clock divisors from
 * register bits, while every current and power query throws ChipException. getFanDivisor uses
 * getFanOffsetIndex to find the fan's column in the parallel FAN_ tables. It reads two register
 * bytes and combines their bits into a power-of-two exponent. Failures propagate to the caller
 * instead of falling back to a default.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

public class ChipW83627EHG extends ChipGenericHealth {
	
	public final byte[] NORMAL_BUS = {1,	2};
	public final byte[][] NORMAL_SLAVE = {{0x2C,	0x2D,	0x2E,	0x2F}, {0,	1,	2,	5}};
	
    /**
     * Column i of each FAN_ table describes the fan whose reading offset is FAN_READ_INDEX[i];
     * every table has five columns.
     */
    public final byte[] FAN_READ_INDEX ={0x28,	0x29,	0x2A,	0x3F,	0x53};
    public final byte[] FAN_LOW_INDEX = {0x3B,	0x3C,	0x3D,	0x3E,	0x5C};
    public final byte[] FAN_DIV_INDEX =	{	0x47,	0x47,	0x4B,	0x59,	0x59};
    public final byte[] FAN_DIV_BITMASK = { 0x30,	(byte)0xC0, (byte)0xC0, 0x03, 0x0C};
    public final byte[] FAN_DIV_RIGHTSHIFT=		{	0x04,	0x06,	0x06,	0x00,	0x02};
    public final byte[] FAN_DIV_HI_INDEX =		{	0x5D,	0x5D,	0x5D,	0x4C,	0x59};
    public final byte[] FAN_DIV_HI_BITMASK =   {	0x20,	0x40,	(byte)0x80,	(byte)0x80,	(byte)0x80};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT=	{	0x05,	0x06,	0x07,	0x07,	0x07};
    /**
     * Temperature tables are parallel by sensor position, and the _LO_ tables hold 0 at position
     * 0.
     */
    public final byte[] TEMP_READ_INDEX = {0x27, 0x50, 0x50};
    public final byte[] TEMP_HIGH_INDEX = {0x39, 0x55, 0x55};
	 public final byte[] TEMP_HYST_INDEX = {0x3A, 0x53, 0x53};
	 
	 public final byte[] TEMP_READ_LO_INDEX={0,	0x51,	0x51};
	 public final byte[] TEMP_HIGH_LO_INDEX={0,	0x56,	0x56};
	 public final byte[] TEMP_HYST_LO_INDEX={0,	0x54,	0x54};
	 public final byte[] TEMP_LO_BITMASK={0,(byte)0x80,(byte)0x80};
	 public final byte[] TEMP_LO_RIGHTSHIFT={0,0x07,0x07};
	 
	/**
	 * Get voltage monitorItem reading in int value
	 * @param aVoltFunction
	 * @param aRawReading
	 * @return voltage reading
	 */
	@Override
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading){
		 int cookedData = 0;
			
	        // Unknown functions return 0. With raw 100, P12V gives 100*8*66/10 = 5280 and P5V
	        // gives 100*8*32/10 = 2560, both with integer division, and P33V gives 1600.
	        switch (VoltageEnum.parseString(aVoltFunction)) {
	        case P12V:
	        	cookedData = aRawReading * 8* 66/10;
	            break;
	        case P5V:
	        	cookedData = aRawReading * 8* 32/10;
	        	break;
	        case P33V:
	        	cookedData = aRawReading * 16;
	        	break;
	        case VCCP:
	        	// Anything below 0x3F reports 0; raw 100 gives 800.
	        	if(aRawReading < 0x3F) {
	        		cookedData = 0;
	        	}else{
	        		cookedData = aRawReading * 8;
	        	}
	        	break;
	        case N12V:
	        	final double fact = 0.04132231404958678;
	        	// Raw 200 gives (1600-2048)/fact = -10841.6, plus 2048 = -8793.6, which is
	        	// truncated to -8793.
	        	cookedData = (int)((aRawReading * 8 - 2048) / fact + 2048);
	        	break;
			default:
				break;
	        }
			
			return cookedData;
	}
	
	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		int divisor = 1;
		int rawDivisor1 = 0;
		int rawDivisor2 = 0;
		// An offset missing from FAN_READ_INDEX gives 5, so the array accesses below throw
		// ArrayIndexOutOfBoundsException, which nothing here catches.
		int index = getFanOffsetIndex((byte) aObj.getOffset());
		// Get high 1 bit of divisor
		IParameterObject param1 = aObj.getParaIndex1();
		byte rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), param1.getSlave(), (byte) param1.getOffset());
		byte rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), param1.getSlave(), FAN_DIV_HI_INDEX[getFanOffsetIndex((byte) aObj.getOffset())]);

		// The low-bits mask comes from the item's parameter object rather than FAN_DIV_BITMASK, so
		// a parameter with mask 0 ends in this exception.
		if ( 0 == param1.getBitMask() || this.FAN_DIV_RIGHTSHIFT[index] < 0 || 0 == FAN_DIV_HI_BITMASK[index] || this.FAN_DIV_HI_RIGHTSHIFT[index] < 0) {
			throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
		} else {
			
			// The & 0xFF removes sign extension from negative masks before >>>. For example, mask
			// 0x30 with rawByte1 0x20 gives 2.
			rawDivisor1 = (rawByte1 & param1.getBitMask() & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index];
			rawDivisor2 = (rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>> FAN_DIV_HI_RIGHTSHIFT[index];
			// The high bit adds 4 to the exponent, so 2|4 = 6 gives a divisor of 64.
			if ((rawDivisor2 & 0b0000_0001) > 0) {
				rawDivisor1 |= 0b0000_0100;
			}

			divisor = (int) Math.pow(2, rawDivisor1);

		}
		return divisor;
	}
	
	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj)
			throws ChipException {
		throw new ChipException("W83627EHG does not have current monitor items.");
	}
	
	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627EHG does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627EHG does not have current monitor items.");
	}

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627EHG does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627EHG does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627EHG does not have power monitor items.");
	}
	

	/**
	 * Position of the given fan offset in FAN_READ_INDEX.
	 */
	private int getFanOffsetIndex(byte aOffset)
	{
		// Returns the first matching position, or the array length when the offset is absent.
		int index = 0;
		for(byte fanOffset : FAN_READ_INDEX){
			if(fanOffset == aOffset)
				break;
			else 
				index++;
		}
		return index;
	}
}
