/*
 * Reads smart-battery registers as monitor items. Voltage and current are two-byte values built
 * from consecutive offsets, and temperature is one unsigned byte. Battery state is a switch
 * reading that combines the sign of the current with a status flag. Thermal text is reported as
 * unsupported, and power, fan divisor and cooked voltage throw the unchecked RuntimeException
 * rather than ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.Converter;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipSmartBattery extends UnlimitedThresholdChip {

    /**
     * Current register pair (0xE3 low, 0xE4 high) read by getSwitchReading whatever the item's own
     * offset is.
     */
    private final static int CURRENT_OFFSET = 0xe3;

    /**
     * Makes two separate byte reads, low at aOffset and then high at aOffset + 1, and passes them
     * high first to Converter.byteArrayToInt; a failure of either read propagates its
     * ChipException.
     */
    private int getHLReading(int aSource, byte aBusType, int aSlave, int aOffset) throws ChipException {
        byte lowByte, highByte;

        lowByte = getRawReading(aSource, aBusType, aSlave, (byte)aOffset);
        highByte = getRawReading(aSource, aBusType, aSlave, (byte)(aOffset + 1));

        return Converter.byteArrayToInt(new byte[]{highByte, lowByte});
    }

    private int getHLReading(IMonitorItemObject aObj) throws ChipException {
        return getHLReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), aObj.getOffset());
    }

    /**
     * Raw register value multiplied by 10.
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        int reading = getHLReading(aObj);
        return reading * 10;
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        int reading = getHLReading(aObj);
        return reading;
    }

    /**
     * Masks to 0 to 255, so a byte such as 0xC8 reads 200 rather than -56.
     */
    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        byte reading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
        return reading & 0xFF;
    }

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        return false;
    }
    /**
     * Returns 0 when status bit 0 is set and the current is zero or positive, 1 when bit 0 is set
     * and the current is negative, and 2 whenever bit 0 is clear. The current comes from
     * CURRENT_OFFSET and the status byte from the item's own offset.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {

        int current;
        byte status;

        current = getHLReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), CURRENT_OFFSET);
        status = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());

        logger.debug("Switch reading current:{}, status:{}", current, status);
        
        if (current >= 0 && (status & 0x01) == 0x01) {
            return 0;
        } if (current < 0 && (status & 0x01) == 0x01) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Unchecked, so callers that catch only ChipException do not catch it; the same holds for the
     * other unsupported methods below.
     */
    @Override
	protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        throw new RuntimeException("Not implement!");
    }

    @Override
	public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not implement!");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not implement!");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not implement!");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not implement!");
    }
}
