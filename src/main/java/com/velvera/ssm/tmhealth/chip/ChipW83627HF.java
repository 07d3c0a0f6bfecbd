/*
 * Serves a chip with three fan columns. Raw voltage readings are converted per function into
 * scaled integers, fan clock divisors are combined from two register bytes, and every current or
 * power query throws ChipException. getFanDivisor relies on getFanOffsetIndex to pick the column
 * in the parallel FAN_ tables. An invalid mask or an unmatched offset ends in an exception rather
 * than a fallback value.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

public class ChipW83627HF extends ChipGenericHealth{
	
    /**
     * Column i of each FAN_ table belongs to the fan read at FAN_READ_INDEX[i]; every table has
     * three columns.
     */
    public final byte[] FAN_READ_INDEX ={0x28,	0x29,	0x2A};
    public final byte[] FAN_LOW_INDEX = {0x3B,	0x3C,	0x3D};
    public final byte[] FAN_DIV_INDEX =			{		0x47,	0x47,	0x4B};
    public final byte[] FAN_DIV_BITMASK =		{	0x30,	(byte)0xC0,	(byte)0xC0};
    public final byte[] FAN_DIV_RIGHTSHIFT=		{	0x04,	0x06,	0x06};
    public final byte[] FAN_DIV_HI_INDEX =		{	0x5D,	0x5D,	0x5D};
    public final byte[] FAN_DIV_HI_BITMASK =	{	0x20,	0x40,	(byte)0x80};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT=	{	0x05,	0x06,	0x07};
    /**
     * These three tables have a fourth entry, while the _LO_ tables below have only three.
     */
    public final byte[] TEMP_READ_INDEX = {0x27, 0x50, 0x50,0};
    public final byte[] TEMP_HIGH_INDEX = {0x39, 0x55, 0x55,3};
	 public final byte[] TEMP_HYST_INDEX = {0x3A, 0x53, 0x53,2};
	 
	 public final byte[] TEMP_READ_LO_INDEX={0,	0x51,	0x51};
	 public final byte[] TEMP_HIGH_LO_INDEX={0,	0x56,	0x56};
	 public final byte[] TEMP_HYST_LO_INDEX={0,	0x54,	0x54};
	 public final byte[] TEMP_LO_BITMASK={0,(byte)0x80,(byte)0x80};
	 public final byte[] TEMP_LO_RIGHTSHIFT={0,0x07,0x07};
	 
	 
    /**
     * Voltage tables are parallel by channel, with nine entries each.
     */
    public final byte[] VOLT_READ_INDEX ={0x20,	0x21,	0x22,	0x23,	0x24,	0x25,	0x26,	0x50,	0x51};
    public final byte[] VOLT_HIGH_INDEX ={0x2B,	0x2D,	0x2F,	0x31,	0x33,	0x35,	0x37,	0x54,	0x56};
    public final byte[] VOLT_LOW_INDEX 	={0x2C,	0x2E,	0x30,	0x32,	0x34,	0x36,	0x38,	0x55,	0x57};
    
    private int getFanOffsetIndex(byte aOffset)
	{
		// Returns the first matching position, or 3 when the offset is absent, which makes the
		// FAN_ lookups in getFanDivisor throw ArrayIndexOutOfBoundsException.
		int index = 0;
		for(byte fanOffset : FAN_READ_INDEX){
			if(fanOffset == aOffset)
				break;
			else 
				index++;
		}
		return index;
	}
    
    @Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		int divisor=1;
		int rawDivisor1=0;
		int rawDivisor2=0;
		int index = getFanOffsetIndex((byte)aObj.getOffset());
		// Get high 1 bit of divisor      
		byte rawByte1 = getRawReading(aObj.getSource(),aObj.getBusType(), aObj.getParaIndex1().getSlave(), (byte)aObj.getParaIndex1().getOffset());
		byte rawByte2 = getRawReading(aObj.getSource(),aObj.getBusType(), aObj.getParaIndex1().getSlave(), FAN_DIV_HI_INDEX[getFanOffsetIndex((byte)aObj.getOffset())]);	
		
		if( 0 == FAN_DIV_BITMASK [index] || FAN_DIV_RIGHTSHIFT [index] < 0 
				|| 0 == FAN_DIV_HI_BITMASK [index] || FAN_DIV_HI_RIGHTSHIFT [index] < 0){
			throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
		}else{					
			// The & 0xFF strips sign extension from (byte)0xC0 before >>>. For fan 1, rawByte1
			// 0x80 gives 2 and rawByte2 0x40 adds 4, so the divisor is 2^6 = 64.
			rawDivisor1 = ( rawByte1 & FAN_DIV_BITMASK[index] & 0xFF ) >>> FAN_DIV_RIGHTSHIFT[index];
			rawDivisor2 = ( rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>> FAN_DIV_HI_RIGHTSHIFT[index];
			if((rawDivisor2 & 0b0000_0001) > 0 ){
				rawDivisor1 |=  0b0000_0100;
			}			
			divisor = (int)Math.pow(2, rawDivisor1);
		}
	
				
		return divisor;
	}
    
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading){
    	int cookedData = 0;
    	double fact = 0.0;
    	switch (VoltageEnum.parseString(aVoltFunction)) {
        case VCCP:
        case P33V:
        	// Readings up to 0x1F report 0; raw 200 gives 3200.
        	cookedData = (aRawReading <= 0x1F ? 0 : aRawReading * 16);
            break;
        case P5V:
        	// Evaluated left to right in integer arithmetic, so raw 100 gives 100*16*84/50 = 2688.
        	cookedData = aRawReading * 16 * 84/50;
        	break;
        case P12V:
        	// Raw 100 gives 100*16*38/10 = 6080.
        	cookedData = aRawReading * 16 * 38/10;
        	break;
        case N12V:
        	fact = 0.8108108108108109;
        	// Solves raw*16 = v*(1-fact) + 3600*fact for v. Raw 100 gives about -6971.4, which is
        	// truncated to -6971.
        	cookedData = (int)((aRawReading * 16 - 3600 * fact ) / (1 - fact));
        	break;
        case N5V:
        	fact = 0.6818181818181818;
        	// Same formula with this factor; raw 100 gives about -2685.7, truncated to -2685.
        	cookedData = (int)((aRawReading * 16 - 3600 * fact ) / (1 - fact));
        	break;
        case P5VSB:
        	// Raw 100 gives 80000/33, which integer division makes 2424.
        	cookedData = aRawReading * 16 * 50/33;
        	break;
        case N12VSPC:
        	// With the factor 14.5/18, raw 100 gives (1600-2900)/(3.5/18) = -6685.7, truncated to
        	// -6685.
        	fact = 14.5 / (3.5 + 14.5 );
        	cookedData = (int)((aRawReading * 16 - 3600 * fact ) / (1 - fact));
        	break;
    		// Functions with no case here return 0.
    		default:
    			break;
        }
    
    	return cookedData;
    }

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj)
			throws ChipException {
		throw new ChipException("W83627HF does not have current monitor items.");
	}
	
	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627HF does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627HF does not have current monitor items.");
	}

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627HF does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627HF does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627HF does not have power monitor items.");
	}

}
