/*
 * Turns raw register bytes from this monitor chip into scaled voltage values and fan clock
 * divisors, and answers every current and power query by throwing ChipException. getFanDivisor
 * finds the fan's column in the parallel FAN_ tables through getFanOffsetIndex. It reads a
 * low-bits byte and a high-bit byte, then combines their bits into a power-of-two divisor. Any
 * exception or out-of-range result is logged by logErrorForDivisor and replaced with
 * defaultDivisor. resetSwitch pulses the item's bit mask high and then low in one register.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipW83627DHGP extends ChipW83627 {
	
	/**
	 * Parallel tables indexed by fan position: column i of every FAN_ array describes the fan
	 * whose count register is FAN_READ_INDEX[i], so all of them must keep the same length and
	 * order.
	 */
	public final byte[] FAN_READ_INDEX =      {0x28, 0x29, 0x2A, 0x3F, 0x53};
	public final byte[] FAN_DIV_INDEX =       {0x47,	0x47,	0x4B,	0x59,	0x59};
	public final byte[] FAN_DIV_BITMASK =     {0x30,	(byte)0xC0, (byte)0xC0,  0x03,	0x0C};
	public final byte[] FAN_DIV_RIGHTSHIFT =  {0x04,	0x06,	0x06,	0x00,	0x02};
	public final byte[] FAN_DIV_HI_INDEX =    {0x5D,	0x5D,	0x5D,	0x4C,	0x59};
	public final byte[] FAN_DIV_HI_BITMASK =  {0x20,	0x40,	(byte)0x80,	(byte)0x80,	(byte)0x80};
	public final byte[] FAN_DIV_HI_RIGHTSHIFT = {0x05, 0x06,  0x07,	0x07,	0x07};
	
	private final byte VCCP_LOW_LIMIT = 0x05;
	
	/**
	 * getFanDivisor returns this value whenever the computed divisor is out of range or a read
	 * throws.
	 */
	private volatile int defaultDivisor = 8;
	private static Logger logger = LoggerFactory.getLogger(ChipW83627DHGP.class);
	/**
	 * Get voltage monitorItem reading in int value
	 * @param aVoltFunction
	 * @param aRawReading
	 * @return voltage reading
	 */
	@Override
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading){
		// Unrecognised functions fall to default and return 0. With raw 100, P12V gives
		// (int)(100*8*66.2/10) = 5296, P5V gives 100*8*40/10 = 3200 in integer arithmetic, and
		// P33V gives 1600.
		int cookedData = 0;
		
        switch (VoltageEnum.parseString(aVoltFunction)) {
        case P12V:
        	cookedData = (int)(aRawReading * 8* 66.2/10);
            break;
        case P5V:
        	cookedData = aRawReading * 8* 40/10;
        	break;
        case P33V:
        	cookedData = aRawReading * 16;
        	break;
        case VCCP:
        	// Readings below 0x3F report 0; raw 100 gives 800.
        	if(aRawReading < 0x3F) {
        		cookedData = 0;
        	}else{
        		cookedData = aRawReading * 8;
        	}
        	break;
        case N12V:
        	final double fact = 0.04132231404958678;
        	// Raw 200 gives 1600-2048 = -448, divided by fact = -10841.6, plus 2048 = -8793.6,
        	// which the cast truncates toward zero to -8793.
        	cookedData = (int)((aRawReading * 8 - 2048) / fact + 2048);
        	break;
		default:
			break;
        }
		
		return cookedData;
	}

	@Override
	public int getCurrentHighLimit(IMonitorItemObject obj)
			throws ChipException {
		throw new ChipException("W83627DHGP does not have current monitor items.");
	}
	
	@Override
	public int getCurrentLowLimit(IMonitorItemObject obj) throws ChipException {
		throw new ChipException("W83627DHGP does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject obj) throws ChipException {
		throw new ChipException("W83627DHGP does not have current monitor items.");
	}

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627DHGP does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627DHGP does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83627DHGP does not have power monitor items.");
	}
	
	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		byte rawByte1 =0;
		byte rawByte2=0;
		boolean isRead = false;
		int rawDivisor1=0;
		int rawDivisor2 =0;
		
		try{
			int divisor = 0;
			// An offset missing from FAN_READ_INDEX yields 5, so the table lookups below throw
			// ArrayIndexOutOfBoundsException, and the catch turns that into defaultDivisor.
			int index = getFanOffsetIndex((byte)aObj.getOffset());
			
			rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(), (byte)aObj.getParaIndex1().getOffset());
			rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(), FAN_DIV_HI_INDEX[getFanOffsetIndex((byte)aObj.getOffset())]);
			// Tells logErrorForDivisor that both raw bytes exist and can be printed.
			isRead = true; 	
			logger.debug("divisor={},{}",ByteUtil.getHexStr(rawByte1), ByteUtil.getHexStr(rawByte2) );
			// Stays -1 if the mask check skips the computation, and the range check then maps it
			// to the default.
			divisor = -1;
			
			if( 0 == FAN_DIV_BITMASK [index] || FAN_DIV_RIGHTSHIFT [index] < 0 
					|| 0 == FAN_DIV_HI_BITMASK [index] || FAN_DIV_HI_RIGHTSHIFT [index] < 0){
				
			}else{
				// The & 0xFF drops sign extension from negative masks such as (byte)0xC0, so >>>
				// yields 0 to 3. For example, fan 0 with rawByte1 0x10 gives (0x10 & 0x30) >>> 4 =
				// 1.
				rawDivisor1 = (rawByte1 & FAN_DIV_BITMASK[index] & 0xFF ) >>> FAN_DIV_RIGHTSHIFT[index];
				rawDivisor2 = (rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>> FAN_DIV_HI_RIGHTSHIFT[index];
				// The high bit becomes bit 2 of the exponent: fan 0 with rawByte1 0x30 and
				// rawByte2 0x20 gives 3|4 = 7, so the divisor is 2^7 = 128, the largest value the
				// range check accepts.
				if((rawDivisor2 & 0b0000_0001) > 0 ){
					rawDivisor1 |=  0b0000_0100;
				}
				
				 divisor = (int)Math.pow(2, rawDivisor1);
				logger.debug("divisor for {}={}",aObj.getName(),divisor );
			}
			
			if(divisor < 1 || divisor > 128){			
				this.logErrorForDivisor(aObj, isRead, rawByte1, rawByte2, String.valueOf(divisor));
				return defaultDivisor;		
			}		
			return divisor;
			
		}catch(Exception e){		
			this.logErrorForDivisor(aObj, isRead, rawByte1, rawByte2, e.getMessage());
			return defaultDivisor;
		}	
	}
	
	/**
	 * log the error message for the divisor.
	 * @param aObj
	 * @param isRead
	 * @param rawByte1
	 * @param rawByte2
	 * @param info
	 */
	private void logErrorForDivisor(IMonitorItemObject aObj , boolean isRead, byte rawByte1,byte rawByte2, String info){
		if(isRead){
			logger.warn("divisor={},{}",ByteUtil.getHexStr(rawByte1), ByteUtil.getHexStr(rawByte2) );
		}
		logger.warn("{}'s Divisor is incorrect: {}, use default.",aObj.getName(), info);
	}
	
	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
		int reading = super.getFanLowLimit(aObj);
		
		// A zero limit from the parent is replaced by 712.
		return (reading == 0 ? 712 : reading );
	}
	
	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
		try {
			// The register is read once, and both writes are derived from that value. The first
			// sets the mask bits, and the second clears them while every other bit keeps its read
			// state.
			byte rawreading = getRawReading(aObj.getSource(),aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset());
			setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset(), (byte) (rawreading | aObj.getParaIndex2().getBitMask()));
			setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset(), (byte) (rawreading & (~aObj.getParaIndex2().getBitMask())));
			
		} catch (ChipException ex) {
			// The caught exception and its message are dropped, so callers only see this text.
			throw new ChipException("Reset switch fail.");
		}
	}

	/**
	 * Position of the given fan offset in FAN_READ_INDEX.
	 */
	private int getFanOffsetIndex(byte aOffset)
	{
		int index = 0;
		// Linear search that returns the first matching position, or the array length when nothing
		// matches.
		for(byte fanOffset : FAN_READ_INDEX){
			if(fanOffset == aOffset)
				break;
			else 
				index++;
		}
		return index;
	}
}
