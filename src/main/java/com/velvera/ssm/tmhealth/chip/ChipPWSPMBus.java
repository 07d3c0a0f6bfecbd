/*
 * Reads a PMBus power supply and turns its raw registers into monitor readings for switch,
 * voltage, current, power, temperature and fan items. Most readings fetch a two-byte word at the
 * item's own slave and offset. They decode it in the PMBus linear format: a signed five-bit
 * exponent in the top of the high byte and an 11-bit mantissa below it, scaled by 1000 for
 * voltage, current and power and by 1 for temperature and fan. Output voltage takes its exponent
 * from VOUT_MODE instead. Static helpers read single bytes at fixed source 1 and bus type 1 to
 * probe for a supply and fetch its serial number, module number and revision; the switch reading
 * uses the module number to choose where to read status.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.health.SensorNameUtil;
import com.velvera.ssm.tmhealth.PMBusPowerSupplyNotExistException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChipPWSPMBus extends UnlimitedThresholdChip {
	// Define PWS offsets
    private static final byte VOUT_MODE_Offset = 0x20;
	private static final byte Status_Byte_Offset = 0x78;	
	private static final byte AC_Input_Voltage_Offset = (byte)0x88;	
	private static final byte DC_12V_Output_Voltage_Offset = (byte)0x8B;	
	private static final byte Temperature1_Secondary_Offset = (byte)0x8D;	
	private static final byte Temperature1_Primary_Offset = (byte)0x8E;	
	private static final byte DC_12V_Output_Power_Offset = (byte)0x96;	
	private static final byte AC_Input_Power_Offset = (byte)0x97;	
	private static final byte PMBus_Revision_Offset = (byte)0x98;
	
	/**
	 * Start of the string areas; each string is read one byte at a time from consecutive offsets,
	 * up to the matching size below.
	 */
	private static final byte PWS_Serial_Number_Offset = (byte)0xD0;	
	private static final byte PWS_Module_Number_Offset = (byte)0xE0;	
	private static final byte PWS_Revision_Offset = (byte)0xF0;
	/**
	 * Status byte read from the FRU address rather than the PMBus slave, used once a module name
	 * is known and it is not PWS-721P-1R.
	 */
	private static final byte FRU_STATUS_OFFSET = (byte)0x0C;

	private static final byte PWS_Serial_Number_Size = 15;
	private static final byte PWS_Module_Number_Size = 13;
	private static final byte PWS_Revision_Size = 6;

	private static final String[] OLDER_MODULE_NAMES = {
		"PWS-721P-1R",
		"PWS-703P-1R",
		"PWS-704P-1R",
		"PWS-1K41P-1R",
		"PWS-1K41F-1R",
		"PWS-1K21P-1R",
		"PWS-1K62P-1R",
		"PWS-504P-1R",
		"PWS-902P-1R",
		"PWS-1K11P-1R",
		"PWS-1K41P-SQ",
	};

	private static List<String> OLDER_MODULE_NAME_LIST = null;
	
	static {
		OLDER_MODULE_NAME_LIST = new ArrayList<>();
		for(String name : OLDER_MODULE_NAMES) {
			OLDER_MODULE_NAME_LIST.add(name);
		}
	}

	/**
	 * Module name cached by getSwitchReading; null until the first lookup returns. Because it is
	 * per instance, the name found for the first switch item is reused for every later switch item
	 * on this instance, whatever its slave.
	 */
	private String mPS_NAME = null;

	/**
	 * Fixed limit of 720 for every item; the same number is the mantissa ceiling isFRUModel uses
	 * to spot raw counts.
	 */
	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
		return 720;
	}

	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		return 0x01;
	}

	/**
	 * Converts a raw FRU-style fan count as raw × 30 / 0.262, truncated; e.g. 100 gives 11450. The
	 * divisor argument is ignored.
	 */
	@Override
	protected int getCookedFanReading(int aRawReading, int aDivisor) throws ChipException {
		return (int)((double)aRawReading * 30 / 0.262);
	}
	
	/**
	 * Maps one status byte to 0 when it is exactly 0x01, 2 for any other value, and 1 when the
	 * read fails; a failure is reported as 1 rather than thrown.
	 */
	private int getSwitchReadingFromFRU(IMonitorItemObject aObj) {
		int slave = aObj.getSlave();
		byte offset = (byte)aObj.getOffset();
		byte data = 0;
		boolean retCode = false;
		// With a known name other than PWS-721P-1R, status is at FRU offset 0x0C on the slave 4
		// below the item's slave. With no name yet, or with that model, the item's own slave and
		// offset are used.
		if(mPS_NAME != null && !mPS_NAME.contains("PWS-721P-1R")) {
			offset = FRU_STATUS_OFFSET;
			slave -= 0x04;
		}

		try
        {
            data = getRawReading(aObj.getSource(), aObj.getBusType(), slave, offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}

		if(!retCode) {
			return 1;
		}
		if ((data & 0xFF ) != 0x01) {
			return 2;
		}
		return 0;
	}

	/**
	 * Reads the status word through the address 8 below the item's slave. Returns 2 when the
	 * flagged bit of the high byte is set, 0 when it is clear, and 1 when the read fails.
	 */
	private int getSwitchReadingFromStatusHighByte(IMonitorItemObject aObj) {
		int slave = aObj.getSlave() - 0x08;
		byte offset = Status_Byte_Offset + 1; // 0x79
		byte[] data = {0, 0};
		boolean retCode = false;

		try
        {
            data = getWordRawReading(aObj.getSource(), aObj.getBusType(), slave, offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
		if(!retCode) {
			return 1;
		}

		if((data[1] & 0x08) == 0x08) { // Status word bit 11
			return 2;
		}

		return 0;		
	}

	/**
	 * Result codes are 0 normal, 2 fault and 1 unreadable, and neither path throws. The name
	 * lookup runs before the address choice so that getSwitchReadingFromFRU sees mPS_NAME.
	 */
	@Override
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
		int retCode = 0;
		int slave = aObj.getSlave(); // Get PMBus PS slave address

		// Looked up once per instance; casting the slave to byte keeps only its low 8 bits.
		if(null == mPS_NAME) {
			try {
				mPS_NAME = getPWSModuleNumber((byte) slave);
			} catch(PMBusPowerSupplyNotExistException ex) {
				logger.error("Can't get correct pmbus powersupply module name.");
			}
		}
		// Slaves 0x58 to 0x5B use the status word; every other slave goes through the FRU status
		// byte.
		if(slave == (byte)0x58 || slave == (byte)0x59 || slave == (byte)0x5a || slave == (byte)0x5b ) {
			retCode = getSwitchReadingFromStatusHighByte(aObj);
		} else {
			retCode = getSwitchReadingFromFRU(aObj);
		}
		
		return retCode;
	}

	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("PWSPMBus does not reset switch monitor items.");
	}

	/**
	 * Only the AC input and 12 V output voltage commands are decoded; any other offset, or a
	 * failed word read, throws ChipException.
	 */
	@Override
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
		byte offset = (byte) aObj.getOffset();
		int slave = aObj.getSlave() ;// Get PMBus PS slave address
		byte[] data = { 0, 0 };
		boolean retCode = false;
		try
        {
            data = getWordRawReadingNative(aObj.getSource(), aObj.getBusType(), slave, offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(!retCode)
        {
            throw new ChipException("Has problem in getting voltage reading from offset, " + offset
                                    + ", in PMBus power supply at slave " + slave + ".");
        }		
		
		int reading = 0;
		switch (offset)
		{
		case AC_Input_Voltage_Offset: // Format is linear
			
			// Signed mantissa × 2^exponent × 1000, so the value comes back scaled by 1000.
			reading = getLinearDataFormatResultWith2Complement(data, 1000);

			break;
		// Output voltage is an unsigned 16-bit value whose exponent comes from VOUT_MODE, which is
		// read again on every call. Example: VOUT_MODE 0x17 gives exponent -9, and the bytes
		// {0x00, 0x18} give 6144 × 1000 × 2^-9 = 12000.
		case DC_12V_Output_Voltage_Offset:
			PWSPMBusVoutMode v_mode = getPWSPMBusVoutMode((byte)slave);
			
			// check if vout_mode is linear mode now.
			if (v_mode.getMode() == PWSPMBusVoutMode.LINEAR_MODE)
			{
				int parameter = v_mode.getParameterTwosComplementInterger();
				reading = twoBytesToIntLSB(data);
				reading = (int)(reading * 1000 * Math.pow(2,parameter));
				
			} else {
				throw new ChipException("Only support linear vout_mode now.");
			}

			break;
		default:
			throw new ChipException("Has problem in getting voltage reading from offset, " + offset
					+ ", in PMBus power supply at slave " + aObj.getSlave() + ".");
		}
	
		logger.debug("Get Voltage[{}] reading: {}", aObj.getName(), reading);
		return reading;
	}

	/**
	 * Wraps any failure of getVoutMode, including a missing supply, into ChipException so that
	 * getVoltageReading throws only one exception type.
	 */
	private PWSPMBusVoutMode getPWSPMBusVoutMode(byte slave) throws ChipException {
		byte mode; 
		try{
			mode = getVoutMode(slave);
		}catch(Exception e) {
			throw new ChipException("Get PWSPBBus VoutMode failure:" + e.getMessage());
		}
		
		PWSPMBusVoutMode vout_mode = new PWSPMBusVoutMode(mode);
		return vout_mode;
	}
	
	/**
	 * Decodes a linear word given low byte first: n is the top five bits of the high byte, and y
	 * is the remaining 11 bits, both two's complement. The result is y × 2^n × factor truncated
	 * toward zero; e.g. {0x20, 0xEB} gives n = -3 and y = 800, so factor 1000 yields 100000.
	 */
	protected int getLinearDataFormatResultWith2Complement(byte[] twoBytes, double factor) {
		int n = getLinearDataFormatNPart(twoBytes);
		
		int y = getLinearDataFormatYPart(twoBytes);

		// A mantissa from 1024 to 2047 is negative; e.g. 2047 becomes -1.
		if(y >= 1024) {
			y -= 2048;
		}
		int x = (int) (y * Math.pow(2, n) * factor);

		logger.debug(" n = {}, y = {}, factor = {}, x = {}, byte[0] = {}, byte[1] = {}", n, y, factor, x, twoBytes[0], twoBytes[1]);
		return x;
	}

	/**
	 * Same decoding, but the mantissa stays unsigned (0 to 2047), so a word with the mantissa's
	 * top bit set gives a large positive value instead of a negative one.
	 */
	protected int getLinearDataFormatResult(byte[] twoBytes, double factor) {
		int n = getLinearDataFormatNPart(twoBytes);
		
		int y = getLinearDataFormatYPart(twoBytes);
		
		int x = (int) (y * Math.pow(2, n) * factor);

		logger.debug(" n = {}, y = {}, factor = {}, x = {}, byte[0] = {}, byte[1] = {}", n, y, factor, x, twoBytes[0], twoBytes[1]);
		return x;
	}

	/**
	 * Arithmetic shift of the sign-extended high byte, so the exponent already carries its sign,
	 * in the range -16 to 15.
	 */
	protected int getLinearDataFormatNPart(byte[] twoBytes) {
		return twoBytes[1] >> 3;
	}

	/**
	 * Low three bits of the high byte placed above the whole low byte; range 0 to 2047.
	 */
	protected int getLinearDataFormatYPart(byte[] twoBytes) {
		return ((twoBytes[1] & 0x07) << 8) + (twoBytes[0] & 0xFF);
	}

	/**
	 * Voltage is decoded in getVoltageReading, not here; this always returns 0.
	 */
	@Override
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
		return 0;
	}

	/**
	 * Accepts only 0x8D and 0x8E and decodes with factor 1, so any fractional part is dropped;
	 * e.g. y = 91 and n = -1 give 45.
	 */
	@Override
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
		if((byte)aObj.getOffset() != Temperature1_Secondary_Offset && (byte)aObj.getOffset() != Temperature1_Primary_Offset) {
			throw new ChipException("Invalid offset, " + aObj.getOffset()
			+ ", for PMBus command to get temperature reading. Only 0x8D and 0x8E are valid offsets.");
		}
		byte[] data = { 0, 0 };
		boolean retCode = false;
		try
        {
			data = getWordRawReadingNative(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(retCode)
		{
			int reading = getLinearDataFormatResultWith2Complement(data, 1);
			return reading;
		}
		else {
			throw new ChipException("Has problem in getting temperature reading from offset, " + aObj.getOffset()
			                                           + ", in PMBus power supply at slave " + aObj.getSlave() + ".");
		}	
	}

	/**
	 * Accepts any offset; a failed read throws, and otherwise the signed linear value is scaled by
	 * 1000.
	 */
	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		byte[] data = { 0, 0 };
		boolean retCode = false;
		byte offset = (byte) aObj.getOffset();
		int slave = aObj.getSlave();
		try
        {
			data = getWordRawReadingNative(aObj.getSource(), aObj.getBusType(), slave, offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(!retCode)
		{
            throw new ChipException("Has problem in getting current reading from offset, " + offset
                                                        + ", in PMBus power supply at slave " + slave + ".");
		}
		int factor = 1000;
		int reading = getLinearDataFormatResultWith2Complement(data, factor);
		logger.debug("Get Current[{}] reading: {}", aObj.getName(), reading);
		return reading;				
	}

	/**
	 * Accepts only 0x96 and 0x97 and uses the unsigned-mantissa decoder with factor 1000.
	 */
	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		if((byte)aObj.getOffset() != DC_12V_Output_Power_Offset && (byte)aObj.getOffset() != AC_Input_Power_Offset) {
			throw new ChipException("Invalid offset, " + aObj.getOffset()
			+ ", for PMBus command to get power reading. Only 0x96 and 0x97 are valid offsets."); 
		}

		byte[] data = { 0, 0 };
		boolean retCode = false;
		try
        {
			data = getWordRawReadingNative(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(retCode) 
		{
			double factor = 1000.0;
			return getLinearDataFormatResult(data, factor);
		}
		else {
			throw new ChipException("Has problem in getting power reading from offset, " + aObj.getOffset()
			                                           + ", in PMBus power supply at slave " + aObj.getSlave() + ".");
		}	
	}


	/**
	 * Static probes use fixed source 1 and bus type 1, not an item's source and bus type. A failed
	 * read means nothing answered at that address and surfaces as
	 * PMBusPowerSupplyNotExistException.
	 */
	public static byte getVoutMode (byte aSlave) throws PMBusPowerSupplyNotExistException{
		byte[] data = { 0 };
		boolean retCode = false;
		try
        {

            data[0] = getRawReadingNative(1, (byte)1, aSlave, VOUT_MODE_Offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(retCode){
            byte voutMode = data[0];
            return voutMode;
        } else {
            throw new PMBusPowerSupplyNotExistException("Can not detect PMBus power supply at slave address, " + aSlave + ".", aSlave);
        }	
	}

	/**
	 * Same probe on the status byte. The byte is widened with its sign, so values from 0x80 up
	 * come back negative.
	 */
	public static short getStatusByte(byte aSlave) throws PMBusPowerSupplyNotExistException{
		byte[] data = {0};
		boolean retCode = false;
		try
        {
            data[0] = getRawReadingNative(1, (byte)1, aSlave, Status_Byte_Offset);
            retCode = true;                
        } catch(ChipException ex) {
			retCode = false;
		}
        if(retCode){
            byte statusByte = data[0];
            return (short) statusByte;
        } else {
            throw new PMBusPowerSupplyNotExistException("Can not detect PMBus power supply at slave address, " + aSlave + ".", aSlave);
        }
	}
	
	/**
	 * Reads the bytes at 0x98 and 0x99 and combines them as first + second × 256. Unlike the other
	 * probes, it returns 0 on any read failure instead of throwing.
	 */
	public static short getPMBusRevision(byte aSlave) throws PMBusPowerSupplyNotExistException {
		byte[] data1 = { 0 };
		byte[] data2 = { 0 };
		boolean retCode1 = false;
		boolean retCode2 = false;

		try
        {

            data1[0] = getRawReadingNative(1, (byte)1, aSlave, PMBus_Revision_Offset);
            retCode1 = true;
			data2[0] = getRawReadingNative(1, (byte)1, aSlave, (byte)(PMBus_Revision_Offset + 0x01));
            retCode2 = true;
         
        } catch(ChipException ex) {
			retCode1 = false;
			retCode2 = false;
        }
        
		if(retCode1 && retCode2) {
			short pmbusRevision = (short)(data1[0] + data2[0] * 256);
			return pmbusRevision;
		} else {
			return 0;
		}	
	}

	
	/**
	 * Reads up to 15 bytes from 0xD0 and stops at the first failed read, leaving the unread
	 * positions zero. trim() strips leading and trailing characters at or below space, which
	 * removes that zero padding, so a failed first read gives an empty string.
	 */
	public static String getPWSSerialNumber(byte aSlave) throws PMBusPowerSupplyNotExistException {
		byte[] serialNumber = new byte[PWS_Serial_Number_Size];
		byte[] data = { 0 };
		boolean retCode = false;

		for(int i = 0; i < PWS_Serial_Number_Size; i++)
		{
			try
	        {
				
	            data[0] = getRawReadingNative(1, (byte)1, aSlave, (byte)(PWS_Serial_Number_Offset + i));
	            retCode = true; 	               
	        } catch(ChipException ex) {
				retCode = false;
			}
			if(retCode) {
				serialNumber[i] = data[0];
			} else {
				break;
			}
		}
		
		return new String(serialNumber, StandardCharsets.UTF_8).trim();
	}

	/**
	 * Reads up to 13 characters from 0xE0 and stops at the first failed read or the first byte
	 * SensorNameUtil rejects. A supply that does not answer therefore yields an empty string
	 * rather than an exception.
	 */
	public static String getPWSModuleNumber(byte aSlave_7bit) throws PMBusPowerSupplyNotExistException {
		byte data=0;
		boolean retCode = false;
		StringBuffer moduleNumber = new StringBuffer();

		for(int i = 0; i < PWS_Module_Number_Size; i++) {
			try
	        {
				
	            data = getRawReadingNative(1, (byte)1, aSlave_7bit, (byte)(PWS_Module_Number_Offset + i));
	            retCode = true; 	               
	        } catch(ChipException ex) {
				retCode = false;
			}
			if(retCode) {
				if(SensorNameUtil.isValidModuleNumberChar((char)data)) {
					moduleNumber.append((char)data);
				} else {
					break;
				}				
			} else {
				break;
			}
		}
		logger.debug("Get model number = {}", moduleNumber);
		return moduleNumber.toString().trim();
	}

	/**
	 * Reads up to 6 bytes from 0xF0 and stops at a failed read or a byte SensorNameUtil rejects;
	 * the remaining positions stay zero and are removed by trim().
	 */
	public static String getPWSRevision(byte aSlave) throws PMBusPowerSupplyNotExistException {
		byte[] revision = new byte[PWS_Revision_Size];
		byte[] data = { 0 };
		boolean retCode = false;

		for(int i = 0; i < PWS_Revision_Size; i++) {
			try
	        {
				data[0] = getRawReadingNative(1, (byte)1, aSlave, (byte)(PWS_Revision_Offset + i));
	            retCode = true; 	               
	        } catch(ChipException ex) {
				retCode = false;
			}
			if(retCode) {
				if(SensorNameUtil.isValidModuleRevChar((char)data[0])) {
					revision[i] = data[0];
				} else {
					break;
				}				
			} else {
				break;
			}
		}

		return new String(revision, StandardCharsets.UTF_8).trim();
	}

	
	/**
	 * Unsigned little-endian 16-bit value with b[0] as the low byte, so {0x00, 0x18} gives 6144;
	 * range 0 to 65535.
	 */
	private static int twoBytesToIntLSB(byte[] b) {
		int b1 = b[1] & 0xFF;
		int b0 = b[0] & 0xFF;
		return ((b1 << 8) + b0);
	}
	
	/**
	 * Chooses the encoding from the word itself. A zero exponent with a mantissa of at most 720 is
	 * treated as a raw count and converted by getCookedFanReading; anything else is a signed
	 * linear value with factor 1. Examples: {0x64, 0x00} is a count of 100 and gives 11450, while
	 * {0x40, 0x1B} has n = 3 and y = 832 and gives 6656.
	 */
	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException {
		byte[] data = {0};
		ChipException ex = null;

		try 
		{
			data = getWordRawReadingNative(aObj.getSource(), aObj.getBusType(), 
				aObj.getSlave(), (byte)aObj.getOffset());
		} catch(ChipException e) {
			ex = e;
		}

		if(null != ex) {
			throw new ChipException("Has problem in getting fan reading from offset, " + aObj.getOffset()
				+ ", in PMBus power supply at slave " + aObj.getSlave() + ".");
		}

		if(isFRUModel(data)) {
			return getCookedFanReading(twoBytesToIntLSB(data), getFanDivisor(aObj));
		} else {
			return getLinearDataFormatResultWith2Complement(data, 1);
		}
	}

	/**
	 * Uses the unsigned mantissa, so only words with n = 0 and y from 0 to 720 count as raw
	 * counts.
	 */
	protected boolean isFRUModel(byte[] data) {
		int y = getLinearDataFormatYPart(data);
		int n = getLinearDataFormatNPart(data);

		if(y <= 720 && n == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Splits a VOUT_MODE byte into its mode, taken from the top three bits, and its parameter, the
	 * low five bits.
	 */
	static class PWSPMBusVoutMode
	{
		private byte m_vout_mode;
		private int m_mode;		
		private byte m_paramter;

		static final int LINEAR_MODE = 0;
		static final int MID_MODE = 1;
		static final int DIRECT_MODE = 2;
		
		public PWSPMBusVoutMode(byte vout_mode)
		{
			this.m_vout_mode = vout_mode;
			// Shifting right by 5 leaves the top three bits; e.g. 0x17 gives 0 (linear) and 0x40
			// gives 2.
			this.m_mode = (vout_mode & ~0x1e) >> 5;
			this.m_paramter = (byte)(vout_mode & 0x1f);
		}

		public int getMode()
		{
			return this.m_mode;
		}

		public byte getParameter()
		{
			return this.m_paramter;
		}

		/**
		 * Reads the five-bit parameter as two's complement: 16 to 31 map to -16 to -1, so 23
		 * becomes -9.
		 */
		public int getParameterTwosComplementInterger()
		{
			int result = this.m_paramter;
			if(this.m_paramter >= 0x10)
			{
				result = result - 32;
			}
			return result;
		}

		public byte getVoutMode()
		{
			return this.m_vout_mode;
		}
	}


	/**
	 * PMBus access is off only when the PSU access type is NCT7904D.
	 */
	public static boolean supportPMBus()
    {
        return (getAccessType() != AbstractChipPower.PSUI2CAccessType.NCT7904D);
    }	

	/**
	 * Treats a slave as a PMBus supply when PMBus access is on, its VOUT_MODE has the top three
	 * bits clear and its first module-number byte is nonzero. Any read failure yields false
	 * instead of an exception.
	 */
	public static boolean isPMBusPWS(byte aSlave_7bit)
    {
        if(!ChipPWSPMBus.supportPMBus()) {
            return false;
        }

		try
        {

            byte vout = getRawReadingNative(1, (byte)1, aSlave_7bit, VOUT_MODE_Offset);
			logger.debug("Check PWS for {} VOUT: {}", ByteUtil.getHexStr(aSlave_7bit), ByteUtil.getHexStr(vout));
			if ( ( vout & (byte)0xE0) != 0) {
				return false;
			}

			byte model_index1 = getRawReadingNative(1, (byte)1, aSlave_7bit, PWS_Module_Number_Offset);
			logger.debug("Check PWS for {} E0: {}", ByteUtil.getHexStr(aSlave_7bit), ByteUtil.getHexStr(model_index1));
            return (model_index1 != 0);

        }catch(ChipException ex) {
			logger.debug("Check PWS for {} failed: {}", ByteUtil.getHexStr(aSlave_7bit), ex.getMessage());
			return false;
		}

    }
	
}
