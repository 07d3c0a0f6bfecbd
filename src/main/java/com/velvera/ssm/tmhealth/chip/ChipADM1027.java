/*
 * Reads fan speed and fan low limit from an ADM1027 through the inherited getRawReading and turns
 * the 16-bit counts into rpm, while the current and power getters throw ChipException. Both fan
 * methods read two adjacent registers, low byte first, join them and pass the count with divisor 1
 * to getCookedFanReading, which rejects a zero count.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

/**
 *
 *
 * This class vitualize the ADM1027 chip<br>
 *
 * This class that provide many abstract operations for manipulating devices attached<br>
 * on ADM1027's address space.<br><br>
 *
 *
 *
 */
public class ChipADM1027 extends ChipGenericHealth{

    public final byte FAN_READ_INDEX[] = new byte[]{(byte)0x28, (byte)0x2A, (byte)0x2C, (byte)0x2E};
    public final byte FAN_LOW_INDEX[] = new byte[]{(byte)0x54, (byte)0x56, (byte)0x58, (byte)0x5A};


    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        int rawreading = 0;
        // The count spans two consecutive registers: the item's offset holds the low byte and
        // offset+1 the high byte, so offset 0x28 reads 0x28 then 0x29, and the & 0xFF makes offset
        // 0xFF wrap to 0x00.
        byte rawlow = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
        byte rawhigh = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte)((aObj.getOffset() + 0x01) & 0xFF) );
        // Masking each byte with 0xFF stops sign extension: high 0x05 and low 0x46 give 5*256+70 =
        // 1350.
        rawreading = (rawhigh & 0xFF) * 256 + (rawlow & 0xFF);
        return getCookedFanReading(rawreading, 1);
    }

    @Override
    protected int getCookedFanReading(int aRawReading, int aDivisor) throws ChipException {
        if (0 == aRawReading) {
            throw new ChipException("The raw reading can no be zero in calculating fan speed.");
        }
        // The division is done in double and truncated to int, so a raw count of 1350 with divisor
        // 1 gives 5.4E06/1350 = 4000; a larger count means a slower fan.
        int rpm = (int)(5.4E06 / aRawReading / aDivisor);
        return rpm;
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        return 1;
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        int rawreading = 0;
        // The limit comes from the second parameter index's slave and offset, not from the item's
        // own, and goes through the same two-byte join and rpm conversion, so it is in the same
        // units as getFanReading.
        byte rawlow = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte)aObj.getParaIndex2().getOffset());
        byte rawhigh = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte)((((byte)aObj.getParaIndex2().getOffset()) + 0x01) & 0xFF) );
        rawreading = (rawhigh & 0xFF) * 256 + (rawlow & 0xFF);
        return getCookedFanReading(rawreading, 1);
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        return 0;
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Callers must be ready for ChipException on every current and power query for this chip.
        throw new ChipException("ADM1027 does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1027 does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1027 does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1027 does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1027 does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1027 does not have power monitor items.");
    }

}
