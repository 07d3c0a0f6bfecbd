package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hardware monitor for the W83L786NG. Every current and power query throws ChipException.
 */
public class ChipW83L786NG extends ChipGenericHealth {
	private static Logger logger = LoggerFactory.getLogger(ChipW83L786NG.class);
	
	/**
	 * Every FAN_DIV table is indexed by the fan's position in FAN_READ_INDEX, either 0 or 1.
	 */
	public final byte FAN_READ_INDEX[] = { (byte) 0x28, (byte) 0x29 };				// Fan Index
	public final byte FAN_DIV_INDEX[] = { (byte) 0x54, (byte) 0x54 };				// Fan Divisor Index
	public final byte FAN_DIV_BITMASK[] = { (byte) 0x03, (byte) 0x30 }; 			// Fan Divisor Bitmask
	public final byte FAN_DIV_RIGHTSHIFT[] = { (byte) 0, (byte) 4 }; 				// How much to right shift
	public final byte FAN_DIV_HI_INDEX[] = { (byte) 0x54, (byte) 0x54 };			// Extra bit of divisor (Hex FF -- 8 divisors)
	public final byte FAN_DIV_HI_BITMASK[] = { (byte) 0x04, (byte) 0x40 }; 		// Mask for Extra Bit
	public final byte FAN_DIV_HI_RIGHTSHIFT[] = { (byte) 2, (byte) 6 };				// How much to right shift
	public final byte TEMP_READ_INDEX[] = { (byte) 0x25, (byte) 0x26 }; 			// Starting address for temperature
	public final byte TEMP_HIGH_INDEX[] = { (byte) 0x35, (byte) 0x37 }; 			// The index of Temperature High Limit value
	public final byte TEMP_HYST_INDEX[] = { (byte) 0x36, (byte) 0x38 }; 			// Index for Temperature Low Limit Value
	
	
	public final byte VOLT_READ_INDEX[] = { (byte) 0x20, (byte) 0x21, (byte) 0x22 };	// Index for Voltage Reading
	public final byte VOLT_HIGH_INDEX[] = { (byte) 0x2B, (byte) 0x2D, (byte) 0x2F }; 	// Index for High Limit
	public final byte VOLT_LOW_INDEX[] = { (byte) 0x2C, (byte) 0x2E, (byte) 0x30 }; 	// Index for Low Limit
	
	/**
	 * An offset not in FAN_READ_INDEX returns 2. Using that index in the tables throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int getFanOffsetIndex(byte aOffset) {
		int index = 0;
		
		for (byte fanOffset : FAN_READ_INDEX) {
			if (fanOffset == aOffset)
				break;
			index++;
		}
		
		return index;
	}
	
	/**
	 * Get the fan divisor.
	 *
	 * @param aObj IMonitorItemObject
	 * @return The fan divisor
	 * @throws ChipException
	 */
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		logger.debug("aObj ={}, aObj.getOffset()={}", aObj.getKey(), aObj.getOffset());
		int rawDivisor1 = 0;
		int rawDivisor2 = 0;
		int index = getFanOffsetIndex((byte)aObj.getOffset());

		// 1.0 Get the Raw Divisors
		byte rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(), (byte)aObj.getParaIndex1().getOffset());
		// The low divisor bits come from the ParaIndex1 register, and the extra bit always comes
		// from FAN_DIV_HI_INDEX.
		byte rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(), FAN_DIV_HI_INDEX[getFanOffsetIndex((byte)aObj.getOffset())]);

		// 2.0 Bit Operation and Get Their Exponent Values
		if (0 == FAN_DIV_BITMASK[index] ||
			FAN_DIV_RIGHTSHIFT[index] < 0 ||
			0 == FAN_DIV_HI_BITMASK[index] ||
			FAN_DIV_HI_RIGHTSHIFT[index] < 0) {
			throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
		}

		// For fan 1, rawByte1 0x20 gives (0x20 & 0x30) >>> 4 = 2.
		rawDivisor1 = ((rawByte1 & FAN_DIV_BITMASK[index] & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index]);
		rawDivisor2 = ((rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>> FAN_DIV_HI_RIGHTSHIFT[index]);
		// The extra bit adds 4 to the exponent, so divisors run from 1 to 128. For example,
		// exponent 2 with the bit set gives 2^6 = 64.
		if ((rawDivisor2 & 0x01) > 0) {
			rawDivisor1 |= 0x04;
		}

		// 3.0 Get the Actual Divisor
		return (int) Math.pow(2, rawDivisor1);
	}

	/**
	 * Sub-class override it to add extra voltage calculation.
	 */
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
		int cookedData = 0;
		// Any function not listed returns 0.
		switch (VoltageEnum.parseString(aVoltFunction)) {
		case P25V:
			cookedData = (int) (aRawReading * 16.0);
			break;
		case P33V:
			cookedData = (int) (aRawReading * 24.0);
			break;
		case VCCP:
			if(aRawReading < 63) {
				cookedData = 0;
			} else {
				cookedData = (int) (aRawReading * 8.0);
			}
			break;
		}
		return cookedData;
	}

	/**
	 * throw exception
	 */
	public int getCurrentHighLimit(IMonitorItemObject obj) throws ChipException {
		throw new ChipException("W83L768NG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentLowLimit(IMonitorItemObject obj) throws ChipException {
		throw new ChipException("W83L768NG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentReading(IMonitorItemObject obj) throws ChipException {
		throw new ChipException("W83L768NG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83L768NG does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83L768NG does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83L768NG does not have power monitor items.");
	}
}
