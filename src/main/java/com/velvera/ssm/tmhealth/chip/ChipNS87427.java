/*
 * Reads fan speeds, fan low limits and a switch state through single-byte accesses on bus type 4,
 * where an item's offset is a base address and, for fans, its slave value is a bank number. Fan
 * values are 16 bits, read as a low and a high byte after the bank is written, and a failed access
 * on the read paths raises ChipException. Voltage, current, temperature and power queries always
 * throw.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipNS87427 extends ChipGenericHealth {

	public final int[] FAN_BASE_ADDRES = {0x840, 0xAA0};
	public final int[] SWITCH_BASE_ADDRES = {0x800, 0xA20};
	
	/**
	 * Writes the bank to base+0x0F, then reads base+0x12 as the low byte and base+0x13 as the high
	 * byte, combining them as high*256+low, so 0x01 and 0x2C give 300.
	 */
	@Override
	public int getFanReading(IMonitorItemObject aObj) throws ChipException {

		int bank = aObj.getSlave();
		short base =aObj.getOffset();
		int addr_FBANKSEL = base+0x0F;
		int addr_FM_SPL = base+0x12;
		int addr_FM_SPH = base+0x13;
		byte[] rawreadingLoByte = new byte[]{0};
		byte[] rawreadingHiByte = new byte[]{0};
		boolean bankSelected =false;
		boolean lowByteRead =false;
		boolean highByteRead =false;
		// The || chain stops at the first failed step, leaving later flags false. The checks below
		// run in the same order as the steps, so only the flag of the step that failed picks the
		// message.
		if (!(bankSelected = HWFactory.setDataByte((byte) 4, addr_FBANKSEL, (byte) 0x00, (byte) bank)) ||
			!(lowByteRead = HWFactory.getDataByte((byte) 4, addr_FM_SPL, (byte) 0x00, rawreadingLoByte)) ||
			!(highByteRead = HWFactory.getDataByte((byte) 4, addr_FM_SPH, (byte) 0x00, rawreadingHiByte))) {

			if (!bankSelected) {
				throw new ChipException("Error in setting a data byte to bystype=4" +
						" slave=" +addr_FBANKSEL + " offset=" + 0x00 + " value=" + bank);
			} else if (!lowByteRead) {
				throw new ChipException(
						"Error in getting a data byte from bystype=4" + " slave=" + addr_FM_SPL + " offset="+ (0x00));
			} else if (!highByteRead) {
				throw new ChipException(
						"Error in getting a data byte from bystype=4" + " slave=" + addr_FM_SPH + " offset="+ (0x00));
			}
		} 

		return (rawreadingHiByte[0] & 0xFF) * 256 + (rawreadingLoByte[0] & 0xFF);
	}

	/**
	 * Same sequence as getFanReading, but the low limit comes from base+0x14 and base+0x15.
	 */
	@Override
	public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {

		int bank = aObj.getSlave();
		short base =aObj.getOffset();
		int addr_FBANKSEL = base+0x0F;
		int addr_FM_LOSL = base+0x14;
		int addr_FM_LOSH = base+0x15;
		byte[] rawlowLoByte = new byte[]{0};
		byte[] rawlowHiByte = new byte[]{0};
		boolean bankSelected =false;
		boolean lowByteRead =false;
		boolean highByteRead =false;
		if (!(bankSelected = HWFactory.setDataByte((byte) 4, addr_FBANKSEL, (byte) 0x00, (byte) bank)) ||
			!(lowByteRead = HWFactory.getDataByte((byte) 4, addr_FM_LOSL, (byte) 0x00, rawlowLoByte)) ||
			!(highByteRead = HWFactory.getDataByte((byte) 4, addr_FM_LOSH, (byte) 0x00, rawlowHiByte))) {

			if (!bankSelected) {
				throw new ChipException("Error in setting a data byte to bystype=4" +
						" slave=" +addr_FBANKSEL + " offset=" + 0x00 + " value=" + bank);
			} else if (!lowByteRead) {
				throw new ChipException(
						"Error in getting a data byte from bystype=4" + " slave=" + addr_FM_LOSL + " offset="+ (0x00));
			} else if (!highByteRead) {
				throw new ChipException(
						"Error in getting a data byte from bystype=4" + " slave=" + addr_FM_LOSH + " offset="+ (0x00));
			}
		}

		return (rawlowHiByte[0] & 0xFF) * 256 + (rawlowLoByte[0] & 0xFF);
	}

	/**
	 * Fixed at 1 rather than read from the hardware.
	 */
	@Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
		return 1;
	}

	/**
	 * Bit 0 of the byte at base+0x0C decides the result: 2 when set, 0 when clear.
	 */
	@Override
	public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
		short base =aObj.getOffset();
		int addr_CIC=base+0x0C;
		byte bitMask=0x01;
		byte[] rawreading = new byte[]{0};
		if (!HWFactory.getDataByte((byte) 4, addr_CIC, (byte) 0x00, rawreading)) {
				throw new ChipException(
						"Error in getting a data byte from bystype=4" + " slave=" + addr_CIC + " offset="+ (0x00));
		}
        return (rawreading[0] & bitMask)== bitMask? 2 : 0;
	}
	/**
	 * Sets bit 0 of base+0x0C by read-modify-write, then reads it again. Unlike the read path, a
	 * failed step throws nothing here; the method simply stops.
	 */
	@Override
	public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
		short base =aObj.getOffset();
		int addr_CIC=base+0x0C;
		byte bitMask=0x01;
		byte[] rawreading = new byte[]{0};
		if (HWFactory.getDataByte((byte) 4, addr_CIC, (byte) 0x00, rawreading)){
			if(HWFactory.setDataByte((byte) 4, addr_CIC, (byte) 0x00, (byte)(rawreading[0] |  bitMask))){
				if (!HWFactory.getDataByte((byte) 4, addr_CIC, (byte) 0x00, rawreading)) {
					// the read-back result is not checked
				}
			}
		}
	}
	
	@Override
	public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have voltage monitor items.");
	}

	@Override
	public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have voltage monitor items.");
	}

	@Override
	public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have voltage monitor items.");
	}

	@Override
	public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have current monitor items.");
	}

	@Override
	public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have current monitor items.");
	}

	@Override
	public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have current monitor items.");
	}

	@Override
	public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have temperature monitor items.");
	}

	@Override
	public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have temperature monitor items.");
	}

	@Override
	public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have power monitor items.");
	}

	@Override
	public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have power monitor items.");
	}

	@Override
	public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
		throw new ChipException("NS87427 does not have power monitor items.");
	}

	/**
	 * Returns 0 for every input, and the voltage methods above throw before any conversion takes
	 * place.
	 */
	@Override
	protected int getCookedVoltagegReading(String voltFunction, int rawReading) {
		return 0;
	}

}
