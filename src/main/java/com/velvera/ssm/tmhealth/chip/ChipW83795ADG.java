/*
 * Converts a hardware-monitor chip's registers, read through ChipGenericHealth, into cooked fan,
 * voltage and temperature values, and refuses current and power queries with ChipException. Fan
 * values are 12 bits: eight from the fan's own register and four from a nibble register, which for
 * low limits is picked from the static tables. isSupportThermalText, cached per item key, reads
 * control and critical temperature registers into shared fields. getTemperatureReading then uses
 * those fields to turn temperature offsets 0x26 to 0x2D into text levels.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipW83795ADG extends ChipGenericHealth{
	private static Logger logger = LoggerFactory.getLogger(ChipW83795ADG.class);
	/**
	 * Holds the answer for each item key. A true entry is stored only after mLinearFanSpeedCtrl
	 * and the temperature fields have been set.
	 */
	private Map<String, Boolean> cacheIsSupportThermalText = new HashMap<String, Boolean>();
	/**
	 * Stays null until isSupportThermalText first reaches the register reads.
	 * getTemperatureReading unboxes it only after that method has returned true.
	 */
	private Boolean mLinearFanSpeedCtrl = null;
	/**
	 * Read by isSupportThermalText and shared by all items; each uncached qualifying key
	 * overwrites them.
	 */
	private byte mTControl;
	private byte mTCritical;
	private byte mTCriticalHys;
	
	/**
	 * The three tables run in parallel. The low-limit register at position i takes its low four
	 * bits from FAN_LOW_LSB_INDEX[i], so two neighbouring fans share one register, one using its
	 * low nibble (shift 0) and the other its high nibble (shift 4).
	 */
	private static final byte FAN_LOW_INDEX[] = { (byte) 0xB6, (byte) 0xB7, (byte) 0xB8, (byte) 0xB9, (byte) 0xBA, (byte) 0xBB, (byte) 0xBC, (byte) 0xBD, (byte) 0xBE, (byte) 0xBF, (byte) 0xC0, (byte) 0xC1, (byte) 0xC2, (byte) 0xC3 };
	private static final byte FAN_LOW_LSB_INDEX[] = { (byte) 0xC4, (byte) 0xC4, (byte) 0xC5, (byte) 0xC5, (byte) 0xC6, (byte) 0xC6, (byte) 0xC7, (byte) 0xC7, (byte) 0xC8, (byte) 0xC8, (byte) 0xC9, (byte) 0xC9, (byte) 0xCA, (byte) 0xCA };
	private static final byte FAN_LOW_LSB_INDEX_SHIFT[] = { (byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0, (byte) 4, (byte) 0, (byte) 4 };

	/**
	 * Returns 0x3C whatever the offset, so every fan reading takes its low bits from that one
	 * register.
	 */
	private static byte getFanReadingLSBIndex(byte aOffset) {
		return (byte) 0x3C;
	}
	
	/**
	 * Finds the offset's position in FAN_LOW_INDEX; for 0xB7 the position is 1 and the result is
	 * 0xC4. An offset missing from the table leaves index at 14, and the array read throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static byte getFanLowLimitLSBIndex(byte aOffset) {
		int index = 0;
		for (byte fanOffset : FAN_LOW_INDEX) {
			if (fanOffset == aOffset)
				break;
			index++;
		}
		return FAN_LOW_LSB_INDEX[index];
	}
	
	/**
	 * Uses the same search as getFanLowLimitLSBIndex; for 0xB7 it returns 4.
	 */
	private static byte getFanLowLimitLSBIndexShift(byte aOffset) {
		int index = 0;
		for (byte fanOffset : FAN_LOW_INDEX) {
			if (fanOffset == aOffset)
				break;
			index++;
		}
		return FAN_LOW_LSB_INDEX_SHIFT[index];
	}
	
	
	public int getFanReading(IMonitorItemObject aObj) throws ChipException {
		byte highByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
		byte lowByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), getFanReadingLSBIndex((byte)aObj.getOffset()));
		// Example: high 0x12 and low 0x30 give 18*16 + 3 = 291, since only the upper nibble of the
		// low byte counts.
		int rawreading = (highByte & 0xFF) * 16 + ((lowByte >> 4) & 0x0F);
		// All 12 bits set means no fan reading and is passed on as -1 (0 RPM).
		if (rawreading == 0xFFF)
			rawreading = -1;
		return getCookedFanReading(rawreading, 1);
	}
	
	/**
	 * Get the raw reading value of the fan sensor low limit.
	 * Note: This interface implements by different parts of SPEC, and the parameters are different.
	 * @param aObj IMonitorItemObject
	 * @return integer fan speed low limit
	 * @throws ChipException
	 */
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
		byte highByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte)aObj.getParaIndex2().getOffset());
		byte lowByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), getFanLowLimitLSBIndex((byte)aObj.getParaIndex2().getOffset()));
		// Example: for limit offset 0xB7, high 0x20 and low 0xA5 shifted right by 4 give nibble
		// 0xA, so the result is 32*16 + 10 = 522.
		int rawreading = ((highByte & 0xFF) * 16) + ((((lowByte & 0xFF) >> getFanLowLimitLSBIndexShift((byte)aObj.getParaIndex2().getOffset())) & 0x0F));
		return getCookedFanReading(rawreading, 1);
	}

	/**
	 * Sub-class override it to add extra voltage calculation.
	 */
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
		// Functions without a case here keep the value 0.
		int cookedData = 0;
		switch (VoltageEnum.parseString(aVoltFunction)) {
		case P12V:
			cookedData = (int) (aRawReading * 8.0 / 0.1510574018126888);
			break;
		case P5V:
			// Raw 100 gives 3200.
			cookedData = (int) (aRawReading * 32.0);
			break;
		case P33V:
			// Raw values up to 24 give 0 here, as VCCP values below 63 do below.
			if(aRawReading <= 24) {
				cookedData = 0;
			} else {
				cookedData = (int) (aRawReading * 24.0);
			}
			break;
		case P25V:
			cookedData = (int) (aRawReading * 8.0 / 0.08333333333333333);
			break;
		case VCCP:
			if(aRawReading < 63) {
				cookedData = 0;
			} else {
				cookedData = (int) (aRawReading * 8.0);
			}
			break;
		case N12V:
			double fact = 0.04132231404958678;
			// Raw 256 gives 256*8 - 2048 = 0 and so 2048; each raw step away from 256 moves the
			// result by 8/fact.
			cookedData = (int) ((aRawReading * 8.0 - (2048.0)) / fact + (2048.0) );
			break;
		case VBAT:
			cookedData = (int) (aRawReading * 8.0 / 0.21880650994575043);
			break;
		case P5VSB:
			// The divisor is 10/50.2, so raw 100 gives 800*50.2/10 = 4016.
			cookedData = (int) (aRawReading * 8.0 / (( 10 / ( 40.2  + 10 )) ));
			break;
		}
		return cookedData;
	}
	/**
	 * get fan divisor
	 */
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		return 1;
	}
	/**
	 * throw exception
	 */
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83795ADG does not have power monitor items.");
	}
	
	public boolean isSupportThermalText(IMonitorItemObject aObj)
	throws ChipException {
		// Logs the whole cache map on every call when debug logging is on.
		logger.debug("cacheIsSupportThermalText= {}", cacheIsSupportThermalText);
		if(cacheIsSupportThermalText.get(aObj.getKey()) != null)
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
		
		// Items not on the board's core-temperature chip, or outside offsets 0x26 to 0x2D, are
		// cached as false without reading the chip.
		int coreTempChipCode = aObj.getChip().getMotherboardObject().getCoreTempChipCode();
		if(coreTempChipCode != aObj.getChipCode()) {
			cacheIsSupportThermalText.put(aObj.getKey(), false);
			if (logger.isDebugEnabled()) {
				logger.debug("aObj.getChip()={}", aObj.getChip().getInternalChip().getChipName());
				logger.debug("aObj.getChip().getMotherboardObject()={}", aObj.getChip().getMotherboardObject().getName());
				logger.debug("is support thermal text= false; (coreTempChipCode={},aObj.getChipCode()={})", coreTempChipCode, aObj.getChipCode());
			}
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
		}
		
		if (aObj.getOffset() != 0x26 && aObj.getOffset() != 0x27 && aObj.getOffset() != 0x28 && aObj.getOffset() != 0x29 &&
			aObj.getOffset() != 0x2a && aObj.getOffset() != 0x2b && aObj.getOffset() != 0x2c && aObj.getOffset() != 0x2d) {
			cacheIsSupportThermalText.put(aObj.getKey(), false);
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();			
		}
		
		mTControl = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)0xDF);
		mTCritical = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)0xB2);
		mTCriticalHys = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)0xB3);
		// If mTCritical is exactly 5 above mTCriticalHys, levels are based on mTControl. Any other
		// gap selects fixed levels chosen by board type.
		if (mTCritical - mTCriticalHys == 0x05) {
			mLinearFanSpeedCtrl = false;
		} else {
			mLinearFanSpeedCtrl = true;
		}
		// Every item that reaches the register reads is cached as true, whatever values were read.
		cacheIsSupportThermalText.put(aObj.getKey(), true);
		logger.debug("is support thermal text= true");
		return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();			
	}
	
	/**
	 * Raw bytes 0x7F, 0x80 and 0x00 map to NA, and a reading above getTemperatureHighLimit maps to
	 * OVERHEAT, before either level scheme applies.
	 */
	@Override
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
		if (isSupportThermalText(aObj) &&
			(aObj.getOffset() == 0x26 || aObj.getOffset() == 0x27 || aObj.getOffset() == 0x28 || aObj.getOffset() == 0x29 ||
			 aObj.getOffset() == 0x2a || aObj.getOffset() == 0x2b || aObj.getOffset() == 0x2c || aObj.getOffset() == 0x2d)) {
			byte rawReading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
			if (rawReading == 0x7F || rawReading == (byte)0x80 || rawReading == 0x00) {
				return ThermalTextEnum.NA.getIndex();
			}

			int highRawReading = this.getTemperatureHighLimit(aObj);
			if (rawReading > highRawReading) {
				return ThermalTextEnum.OVERHEAT.getIndex();
			}
			
			if(!mLinearFanSpeedCtrl) {
				// Example: mTControl 20 makes readings up to 70 LOW, 71 to 80 MEDIUM and above 80
				// HIGH, comparing signed bytes.
				if(rawReading <= (100 - mTControl - 10)) {
					return ThermalTextEnum.LOW.getIndex();
				} else if ((rawReading > (100 - mTControl - 10)) && rawReading <= (100 - mTControl) ){
					return ThermalTextEnum.MEDIUM.getIndex();
				} else {
					return ThermalTextEnum.HIGH.getIndex();
				}
			} else {
				// Type 0 uses bounds 70 and 85 and type 1 uses 45 and 60. Any other type falls
				// through to the degree value below.
				if(aObj.getChip().getMotherboardObject().getThermalGuideChipType() == 0) {
					if(rawReading <= 70) {
						return ThermalTextEnum.LOW.getIndex();
					} else if(rawReading > 70 && rawReading <= 85 ) {
						return ThermalTextEnum.MEDIUM.getIndex();
					} else {
						return ThermalTextEnum.HIGH.getIndex();
					}
				} else if(aObj.getChip().getMotherboardObject().getThermalGuideChipType() == 1) {
					if(rawReading <= 45) {
						return ThermalTextEnum.LOW.getIndex();
					} else if(rawReading > 45 && rawReading <= 60 ) {
						return ThermalTextEnum.MEDIUM.getIndex();
					} else {
						return ThermalTextEnum.HIGH.getIndex();
					}
				}
			}
		} 
		// Items without thermal text, and linear boards of other types, get the degree value from
		// ChipGenericHealth.
		return super.getTemperatureReading(aObj);
		
	}
}
