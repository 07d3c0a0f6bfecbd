/*
 * Reads a hardware-monitor chip's registers through ChipGenericHealth and turns them into cooked
 * fan, voltage and temperature values, and refuses every current and power query with
 * ChipException. isSupportThermalText decides for each monitor item key whether temperature
 * offsets 0x1C to 0x1F report a text level instead of degrees. It caches that answer and stores
 * three level thresholds in shared fields, which getTemperatureReading then compares readings
 * against.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import java.util.HashMap;
import java.util.Map;

public class ChipW83793G extends ChipGenericHealth {
	/**
	 * Holds isSupportThermalText's answer for each item key. Once a key is stored, the chip is not
	 * probed again for it, so the level fields keep whatever the last uncached probe read.
	 */
	private Map<String, Boolean> cacheIsSupportThermalText = new HashMap<String, Boolean>();
	
	/**
	 * Set by isSupportThermalText and shared by all items of this instance. getTemperatureReading
	 * uses mLevel45 and mLevel67 as the upper bounds for LOW and MEDIUM.
	 */
	private byte mLevel45;
	private byte mLevel56;
	private byte mLevel67;
	
	/**
	 * Register values that are all ones in their used bits pass -1 on. Otherwise only the high
	 * register's low nibble counts: for example, high 0x12 and low 0x34 give 2*256 + 52 = 564.
	 */
	public int getFanReading(IMonitorItemObject aObj) throws ChipException {
		byte highByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
		byte lowByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)((aObj.getOffset() + 1) & 0xFF));
		int rawreading;
		
		if(((highByte & 0x0F) == 0x0F) && ((lowByte & 0xFF) == 0xFF))
			rawreading = -1;
		else
			rawreading = (highByte & 0x0F) * 256 + (lowByte & 0xFF);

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
		// The limit registers come from the item's second parameter index. They are combined as in
		// getFanReading, but without the all-ones check.
		byte highByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte)aObj.getParaIndex2().getOffset());
		byte lowByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte)((aObj.getParaIndex2().getOffset() + 1) & 0xFF));
		int rawreading = (highByte & 0x0F) * 256 + (lowByte & 0xFF);
		return getCookedFanReading(rawreading, 1);
	}

	/**
	 * Sub-class override it to add extra voltage calculation.
	 */
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
		// Functions without a case here, such as P25V, keep the value 0.
		int cookedData = 0;
		switch (VoltageEnum.parseString(aVoltFunction)) {
		case P12V:
			// Example: raw 100 gives 100*8*120/10 = 9600.
			cookedData = (int) (aRawReading * 8.0 * 120 / 10);
			break;
		case P33V:
		case VBAT:
			// Raw values up to 24 give 0; raw 25 gives 400.
			if(aRawReading <= 24) {
				cookedData = 0;
			} else {
				cookedData = (int) (aRawReading * 16.0);
			}
			break;
		case VCCP:
			if(aRawReading < 63) {
				cookedData = 0;
			} else {
				cookedData = (int) (aRawReading * 8.0);
			}
			break;
		case P5V:
		case P5VSB:
			cookedData = (int) (aRawReading * 24.0);
			break;
		case N12V:
			double fact = 0.8923076923076924;
			// Raw 128 gives (2048 - 2048*fact)/(1 - fact) = 2048, and each raw step away from 128
			// moves the result by 16/(1 - fact).
			cookedData = (int) ((aRawReading * 16.0 - (2048.0) * fact ) /( 1 - fact) );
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
		// All six current and power queries end in ChipException, so callers must handle it rather
		// than expect a number.
		throw new ChipException("W83793G does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83793G does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83793G does not have current monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83793G does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83793G does not have power monitor items.");
	}
	/**
	 * throw exception
	 */
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("W83793G does not have power monitor items.");
	}
	
	/**
	 * Only items on the board's core-temperature chip at offsets 0x1C to 0x1F can qualify. Each
	 * refusal is cached as false.
	 */
	@Override
	public boolean isSupportThermalText(IMonitorItemObject aObj)
			throws ChipException {
		
		if(cacheIsSupportThermalText.get(aObj.getKey()) != null)
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
		
		int coreTempChipCode = aObj.getChip().getMotherboardObject().getCoreTempChipCode();
		if(coreTempChipCode != aObj.getChipCode()) {
			cacheIsSupportThermalText.put(aObj.getKey(), false);
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
		}
		
		if (aObj.getOffset() != 0x1C && aObj.getOffset() != 0x1D && aObj.getOffset() != 0x1E && aObj.getOffset() != 0x1F) {
			cacheIsSupportThermalText.put(aObj.getKey(), false);
			return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();			
		}
		
		byte data = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)0x5E);
		byte m_W83793GLevel45Offset = (byte)0x34;
		byte m_W83793GLevel56Offset = (byte)0x35;
		byte m_W83793GLevel67Offset = (byte)0x36;
		// A level type of 1 moves the three level registers from 0x34-0x36 to 0x30-0x32.
		if(aObj.getChip().getMotherboardObject().getW83793GTempLevelType() == 1) {
			m_W83793GLevel45Offset = (byte)0x30;
			m_W83793GLevel56Offset = (byte)0x31;
			m_W83793GLevel67Offset = (byte)0x32;
		}
		
		// Both low bits of register 0x5E must be set and register 0xD1 must hold 100 before the
		// levels are read.
		if ((data & 0x3) == 0x3) {
			data = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)0xD1);
			if (data == 100) {
				// Register 0x00 is 2 during the three level reads and is set back to 0 after them,
				// so the reads must stay between these two writes.
				setRawReading(aObj.getBusType(), aObj.getSlave(), (byte)0x00, (byte)0x02);

				mLevel45 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), m_W83793GLevel45Offset);
				mLevel56 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), m_W83793GLevel56Offset);
				mLevel67 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), m_W83793GLevel67Offset);

				setRawReading(aObj.getBusType(), aObj.getSlave(), (byte)0x00, (byte)0x00);

				// Levels must be spaced exactly 5 apart, such as 45, 50 and 55; any other spacing
				// caches false.
				if ((mLevel67 - mLevel56) == 5 && (mLevel56 - mLevel45) == 5) {
					cacheIsSupportThermalText.put(aObj.getKey(), true);
					return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();
				}
			}
		}
		
		cacheIsSupportThermalText.put(aObj.getKey(), false);
		return cacheIsSupportThermalText.get(aObj.getKey()).booleanValue();			
	}
	
	
	/**
	 * Raw bytes 0x7F, 0x80 and 0x00 map to NA. A reading above getTemperatureHighLimit maps to
	 * OVERHEAT before any level check.
	 */
	@Override
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
		if (isSupportThermalText(aObj) &&
			(aObj.getOffset() == 0x1C || aObj.getOffset() == 0x1D || aObj.getOffset() == 0x1E || aObj.getOffset() == 0x1F)) {
			byte rawReading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
			if (rawReading == 0x7F || rawReading == (byte)0x80 || rawReading == 0x00) {
				return ThermalTextEnum.NA.getIndex();
			}

			int highRawReading = this.getTemperatureHighLimit(aObj);
			if (rawReading > highRawReading) {
				return ThermalTextEnum.OVERHEAT.getIndex();
			}
			
			// The comparison is on signed bytes. With levels 45, 50 and 55, a reading of 45 is
			// LOW, 52 is MEDIUM and 56 is HIGH; mLevel56 is not used.
			if(rawReading <= mLevel45) {
				return ThermalTextEnum.LOW.getIndex();
			} else if(rawReading > mLevel45 && rawReading <= mLevel67) {
				return ThermalTextEnum.MEDIUM.getIndex();
			} else {
				return ThermalTextEnum.HIGH.getIndex();
			}
		} else {
			// Items without thermal text get the degree value from ChipGenericHealth.
			return super.getTemperatureReading(aObj);
		}
	}
}
