/*
 * Gives GPIO chips their switch readings and a few pin checks through single-byte HWFactory
 * accesses on bus type 4, while every fan, voltage, temperature, current and power accessor throws
 * ChipException. Switch reads go through getReadingFromGPIO, which enters a configuration mode
 * with the EFER/EFIR/EFDR addresses set in the constructor, selects a logical device and register,
 * and leaves the mode again. isGPIO28Hi, isGPIO38Hi and isGPIO39Hi instead scan 32-bit entries
 * through addresses 0xCF8 and 0xCFC, built from four byte accesses each, and read pin bits from a
 * base address found there.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.BusInitializationException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

/**
 * An abstract class of GPIO chip.
 */
public class AbstractChipIOPORT extends ChipGenericHealth
{
	/**
	 * EFER receives the enter and exit values, EFIR the register index, and EFDR the data. These
	 * defaults are always replaced by the constructor, the only one in the class.
	 */
	protected int EFER = 0x2e;
	protected int EFIR = 0x2e;
	protected int EFDR = 0x2f;
	
	public AbstractChipIOPORT(int aEFER, int aEFIR, int aEFDR)
	{
		EFER = aEFER;
		EFIR = aEFIR;
		EFDR = aEFDR;
	}
	
	// ============== FAN ==============

	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have fan monitor items.");	
	}

	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have fan monitor items.");
	}
	

	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have fan monitor items.");
	}
	
	/**
	 * Returns 0 for any input instead of throwing, so this conversion hook never fails even though
	 * the voltage accessors below do.
	 */
	@Override
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading)
	{
		return 0;
	}

	
	// ============== VOLTAGE ==============
	
	@Override
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have voltage monitor items.");
	}
	
	@Override
	public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have voltage monitor items.");
	}

	@Override
	public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have voltage monitor items.");
	}
	
	// ============== TEMPERATURE ==============
	
	@Override
	public int getTemperatureReading(IMonitorItemObject aObj)
			throws ChipException
	{
		// Unlike the GPU and PCH bases, this class also rejects the temperature reading and high
		// limit.
		throw new ChipException("GPIO does not have temperature monitor items.");
	}
	
	@Override
	public int getTemperatureHighLimit(IMonitorItemObject aObj)
			throws ChipException
	{
		throw new ChipException("GPIO does not have temperature monitor items.");
	}
	
	// ============== CURRENT ==============

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have current monitor items.");
	}
	
	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have current monitor items.");
	}
	
	// ============== POWER ==============

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have power monitor items.");
	}
	
	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException
	{
		throw new ChipException("GPIO does not have power monitor items.");
	}

	/**
	 * A function used to set GPIO raw data.
	 * The {@code aData} param is the real data will be written.
	 * 
	 * @param aLogicalDevice 
	 * @param aOffset
	 * @param aData
	 * @throws ChipException
	 */
	public void setReadingToGPIO(
			byte aLogicalDevice,
			byte aOffset,
			byte aData) throws ChipException
	{
		// The writes run left to right and stop at the first one that returns false. The order is:
		// 0x87 to EFER twice, 0x07 to EFIR, the logical device to EFDR, the offset to EFIR, aData
		// to EFDR, and 0xAA to EFER last. Because of the short-circuit, a failure part way through
		// also skips the final 0xAA write before the exception below is thrown.
		if (HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87) // enter config mode
			&& HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87) // enter config mode
			&& HWFactory.setDataByte((byte) 4, EFIR, (byte) 0, (byte) 0x7)   // logical device selector
			&& HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, aLogicalDevice)   // gpio as logical device
			&& HWFactory.setDataByte((byte) 4, EFIR, (byte) 0, aOffset)
			&& HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, aData)
			&& HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xAA) // exit config mode
			)
		{
			// everything is fine.
		}
		else
		{
			throw new ChipException(
					StringUtil.apendStrings(new Object[]{"Get reading from GPIO failed: logicalDevice=",
							ByteUtil.getHexStr(aLogicalDevice),
							", offset=", ByteUtil.getHexStr(aOffset)}));
		}
	}
	
	/**
	 * Get GPIO raw data.
	 * 
	 * @param aLogicalDevice
	 * @param aOffset
	 * @return GPIO raw data.
	 * @throws ChipException
	 */
	public byte getReadingFromGPIO(
			byte aLogicalDevice,
			byte aOffset) throws ChipException
	{
		byte[] readBuf = new byte[]{0};	
		
		// Same sequence as setReadingToGPIO, except that the data step reads EFDR into readBuf
		// instead of writing it. The byte is returned only if the 0xAA write after it also
		// succeeds.
		if (HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87) // enter config mode
			&& HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0x87) // enter config mode
			&& HWFactory.setDataByte((byte) 4, EFIR, (byte) 0, (byte) 0x7)   // logical device selector
			&& HWFactory.setDataByte((byte) 4, EFDR, (byte) 0, aLogicalDevice)   // gpio as logical device
			&& HWFactory.setDataByte((byte) 4, EFIR, (byte) 0, aOffset)
			&& HWFactory.getDataByte((byte) 4, EFDR, (byte) 0, readBuf)
			&& HWFactory.setDataByte((byte) 4, EFER, (byte) 0, (byte) 0xAA) // exit config mode
			)
		{
			return readBuf[0];
		}
		else
		{
			throw new ChipException(
					StringUtil.apendStrings(new Object[]{"Get reading from GPIO failed: logicalDevice=",
							ByteUtil.getHexStr(aLogicalDevice),
							", offset=", ByteUtil.getHexStr(aOffset)}));
		}
	}
	
	// ============== SWITCH ==============

	@Override
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException
	{
		int result = 0;

		// The monitor item's slave is used as the logical device and its offset as the register,
		// both cut to a byte.
		byte reading = getReadingFromGPIO(
				(byte) aObj.getSlave(),
				(byte) aObj.getOffset());
		
		// For chassis intrusion, a set masked bit gives 2 and a clear one gives 0; every other
		// switch function is the reverse. For example, mask 0x04 with reading 0x06 gives a
		// non-zero AND, so intrusion yields 2 and any other function yields 0.
		if (aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU)
		{
			result = ((aObj.getParaIndex1().getBitMask() & reading) != 0) ? 2: 0; 
		}
		else
		{
			result = ((aObj.getParaIndex1().getBitMask() & reading) != 0) ? 0: 2; 
		}

		logger.debug("Get switch reading raw={}, result={}", 
				ByteUtil.getHexStr(reading), result);		
		
		return result;
	}
	
	/**
	 * The call is accepted and ignored, so resetting a GPIO switch never raises an exception.
	 */
	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException
	{
		// do nothing
	}
	
	/**
	 * GPIO28 pin state.
	 * 
	 * @return
	 * 		{@code true}: high state;
	 * 		{@code false}: low state.
	 * @throws ChipException
	 * @throws BusInitializationException
	 */
	public boolean isGPIO28Hi() throws ChipException, BusInitializationException
	{
		// Bus type 4 must initialise first; otherwise BusInitializationException is thrown before
		// any access is made.
		if (HWFactory.initializeMonitorItemReadWrite((byte) 4))
		{
			long[] value = new long[]{0};
			// Scans 0x300 entries spaced 0x800 apart: i = 0 gives 0x80000000, i = 1 gives
			// 0x80000800, and the last entry, i = 0x2FF, gives 0x8017F800.
			for (int i = 0; i < 0x300; i++)
			{
				long address = 0x80000000L + i * 0x800L;
				
				// The address is written to 0xCF8..0xCFB and 32 bits are read back from
				// 0xCFC..0xCFF. The entry is used only if the value is not 0xFFFFFFFF and equals
				// one of the three listed constants; otherwise the loop moves on to the next
				// entry.
				if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
					&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value)
					&& (value[0] != 0xFFFFFFFF)
					&& (0x24808086 == value[0] || 0x24C08086 == value[0] || 0x24D08086 == value[0]))
				{
					// A second read at the entry plus 0x58 supplies the base address; for i = 1
					// that address is 0x80000858.
					address = 0x80000058 + i * 0x800;
					if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
						&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value))
					{
						// Clearing bit 0 gives the base address; for example, 0x0000F001 becomes
						// 0x0000F000.
						long gpioBaseAddr = value[0] & 0xFFFFFFFE;
						
						// Bit 28 at base + 4 must be set before the level at base + 12 is read. If
						// that bit is clear or a read fails, nothing is returned and the scan
						// continues with the next entry.
						if (true == getDataDoubleWord((byte) 4, (int)(gpioBaseAddr + 4), (byte) 0, value))
						{
							int bit28 = 0x10000000;
							if ((value[0] & bit28) != 0) // checked at IO Mode
							{
								if (true == getDataDoubleWord((byte) 4, (int)(gpioBaseAddr + 12), (byte) 0, value))
								{
									if ((value[0] & bit28) != 0) // checked at GPLVL
									{
										return true;
									}
									else
									{
										return false;
									}
								}
							}
						}
					}		
				}
			}
			
			// Reached when no entry matched, a read failed, or bit 28 at base + 4 was clear for
			// every match.
			throw new ChipException("Can not read GPIO28.");
		}
		else
		{
			throw new BusInitializationException("Can not initialize bus: 4");
		}
	}

	/**
	 * GPIO38 pin state.
	 * 
	 * @return
	 * 		{@code true}: high state;
	 * 		{@code false}: low state.
	 * @throws ChipException
	 * @throws BusInitializationException
	 */
	public boolean isGPIO38Hi() throws ChipException, BusInitializationException
	{
		if (HWFactory.initializeMonitorItemReadWrite((byte) 4))
		{
			long[] value = new long[]{0};
			for (int i = 0; i < 0x300; i++)
			{
				long address = 0x80000000L + i * 0x800L;
				
				// Same scan as isGPIO28Hi, but only the constant 0x27B88086 is accepted and the
				// base address comes from the entry plus 0x48.
				if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
					&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value)
					&& (value[0] != 0xFFFFFFFF)
					&& 0x27B88086 == value[0])
				{
					address = 0x80000048 + i * 0x800;
					if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
						&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value))
					{
						long gpioBaseAddr = value[0] & 0xFFFFFFFE;
						
						// The level is bit 6 (0x40) of the value at base + 56, with no mode check.
						// The first matching entry whose reads all succeed decides the result.
						if (true == getDataDoubleWord((byte) 4, (int)(gpioBaseAddr + 56), (byte) 0, value))
						{
							int bit06 = 0x40;
							if ((value[0] & bit06) != 0)
							{
								return true;
							}
							else
							{
								return false;
							}
						}
					}		
				}
			}
			
			throw new ChipException("Can not read GPIO38.");
		}
		else
		{
			throw new BusInitializationException("Can not initialize bus: 4");
		}
	}
	
	/**
	 * GPIO39 pin state.
	 * 
	 * @return
	 * 		{@code true}: high state;
	 * 		{@code false}: low state.
	 * @throws ChipException
	 * @throws BusInitializationException
	 */
	public boolean isGPIO39Hi() throws ChipException, BusInitializationException
	{
		if (HWFactory.initializeMonitorItemReadWrite((byte) 4))
		{
			long[] value = new long[]{0};
			for (int i = 0; i < 0x300; i++)
			{
				long address = 0x80000000L + i * 0x800L;
				
				if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
					&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value)
					&& (value[0] != 0xFFFFFFFF)
					&& 0x27B88086 == value[0])
				{
					address = 0x80000048 + i * 0x800;
					if (setDataDoubleWord((byte) 4, 0xCF8, (byte) 0, address)
						&& getDataDoubleWord((byte) 4, 0xCFC, (byte) 0, value))
					{
						long gpioBaseAddr = value[0] & 0xFFFFFFFE;
						
						if (true == getDataDoubleWord((byte) 4, (int)(gpioBaseAddr + 56), (byte) 0, value))
						{
							// Reads the same register as isGPIO38Hi, but tests bit 7 (0x80).
							int bit07 = 0x80;
							if ((value[0] & bit07) != 0)
							{
								return true;
							}
							else
							{
								return false;
							}
						}
					}		
				}
			}
			
			throw new ChipException("Can not read GPIO39.");
		}
		else
		{
			throw new BusInitializationException("Can not initialize bus: 4");
		}
	}
	
	/**
	 * Find 32bit data and convert to {@code long}.
	 * 
	 * @param busType
	 * @param slave
	 * @param offset
	 * @param value
	 * @return boolean
	 */
	private boolean getDataDoubleWord(
			byte busType,
			int slave,
			byte offset,
			long[] value)
	{
	    boolean retBoolean = false;
		byte[][] byteBufs = new byte[][]{{0}, {0}, {0}, {0}};
		
		if (HWFactory.getDataByte(busType, slave, offset, byteBufs[0])
			&& HWFactory.getDataByte(busType, slave + 1, offset, byteBufs[1])
			&& HWFactory.getDataByte(busType, slave + 2, offset, byteBufs[2])
			&& HWFactory.getDataByte(busType, slave + 3, offset, byteBufs[3]))
		{
			// Bytes are combined with the lowest address as the least significant byte: 0x01,
			// 0x02, 0x03, 0x04 read from slave..slave+3 give 0x04030201. value[0] is written only
			// when all four reads succeed; on false it keeps its previous content.
			value[0] = (byteBufs[0][0] & 0xFF) 
				+ ((byteBufs[1][0] & 0xFF) << 8)
				+ ((byteBufs[2][0] & 0xFF) << 16)
				+ ((byteBufs[3][0] & 0xFF) << 24);
			retBoolean = true;
		}
		return retBoolean;
	}
	
	/**
	 * Convert {@code long} data to 32bit data and write it byte by byte.
	 * 
	 * @param busType
	 * @param slave
	 * @param offset
	 * @param address
	 * @return boolean
	 */
	private boolean setDataDoubleWord(
			byte busType,
			int slave,
			byte offset,
			long address)
	{
	    boolean retBoolean = false;
		// Writes the value low byte first to slave..slave+3, so 0x80000858 becomes 0x58, 0x08,
		// 0x00, 0x80. Writing stops at the first failure and returns false, possibly after some
		// bytes were already written.
		if (HWFactory.setDataByte(busType, slave, offset, (byte) (address & 0xFF))
			&& HWFactory.setDataByte(busType, slave + 1, offset, (byte) ((address >> 8) & 0xFF))
			&& HWFactory.setDataByte(busType, slave + 2, offset, (byte) ((address >> 16) & 0xFF))
			&& HWFactory.setDataByte(busType, slave + 3, offset, (byte) ((address >> 24) & 0xFF))
			)
		{
			retBoolean = true;
		}
		return retBoolean;
	}
}
