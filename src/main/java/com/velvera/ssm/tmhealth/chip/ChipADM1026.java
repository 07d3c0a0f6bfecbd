/*
 * Supplies ADM1026-specific fan divisor lookup and voltage scaling to the generic health chip, and
 * throws for every current and power item. The five fan arrays are parallel tables indexed by fan
 * position. getFanDivisor finds a fan's position from its reading offset, then uses that position
 * to pick a two-bit field out of the divisor byte and turn it into a power of two.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

public class ChipADM1026 extends ChipGenericHealth {
    /**
     * A fan's position in this table is the index used for every other fan array; it is matched
     * against the item's offset.
     */
    public final byte[] FAN_READ_INDEX       = new byte[] {0x38,0x39,0x3A,0x3B,0x3C,0x3D,0x3E,0x3F}; // Register 38h to 3Fh
    public final byte[] FAN_LOW_INDEX        = new byte[] {0x60,0x61,0x62,0x63,0x64,0x65,0x66,0x67}; // 8-bit Low setting for FANx in order
    /**
     * Fans 0–3 use register 0x02 and fans 4–7 use 0x03; each fan owns a two-bit field given by the
     * mask and shift at the same position.
     */
    public final byte[] FAN_DIV_INDEX        = new byte[] {0x02,0x02,0x02,0x02,0x03,0x03,0x03,0x03};
    public final byte[] FAN_DIV_BITMASK      = new byte[] {0x03,0x0C,0x30,(byte)0xC0,0x03,0x0C,0x30,(byte)0xC0};
    public final byte[] FAN_DIV_RIGHTSHIFT   = new byte[] {0,2,4,6,0,2,4,6};
    
    /**
     * Look up the real offset index(both fan_reading and low_limit's index) from {@code FAN_READ_INDEX}
     * @param aOffset
     * @return
     */
    private int getFanOffsetIndex(byte aOffset) {
        int index = 0;
        for(byte fanOffset: FAN_READ_INDEX) {
            // If aOffset is not found, the loop runs out and returns 8, which is past the end of
            // the arrays, so getFanDivisor throws ArrayIndexOutOfBoundsException.
            if(fanOffset == aOffset) break;
            index++;
        }
        return index;
    }
    
    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        int rawDivisor1 = 0;

        final int index = getFanOffsetIndex((byte)aObj.getOffset());
        // The divisor byte is read from the item's ParaIndex1 slave and offset, not from
        // FAN_DIV_INDEX.
        final byte rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(), (byte)aObj.getParaIndex1().getOffset());

        if(0 == FAN_DIV_BITMASK[index]) throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        if(FAN_DIV_RIGHTSHIFT[index] < 0) throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        // Both bytes widen to sign-extended ints, so & 0xff keeps the shift to eight bits. For
        // example, fan 0x3D is index 5 (mask 0x0C, shift 2), and a raw 0x0B gives (0x0B & 0x0C)
        // >>> 2 = 2.
        rawDivisor1 = ((rawByte1 & FAN_DIV_BITMASK[index] & 0xff) >>> FAN_DIV_RIGHTSHIFT[index]);

        // A field of 0–3 gives a divisor of 1, 2, 4 or 8; the field 2 above gives 4.
        return (int)Math.pow(2, rawDivisor1);
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        int cookedData = 0;
        // Scales aRawReading by the chip's factor for its voltage and truncates toward zero. P12V
        // 12000 gives 12000*256/16000 = 192. N12V -12000 gives 4000*256/18500 = 55.35, so 55. VBAT
        // 3000 gives 1000*128/2000 + 128 = 192.
        switch(VoltageEnum.parseString(aVoltFunction)) {
        case P12V:  // rawreading * 256 / 16000
            cookedData = (int)((aRawReading * 256.0d) / 16000d);
            break;
        case P5V:   // rawreading * 256 / 6660
            cookedData = (int)((aRawReading * 256.0d) / 6660d);
            break;
        case P33V:  // rawreading * 256 / 4440
            cookedData = (int)((aRawReading * 256.0d) / 4440d);
            break;
        case P25V:  // rawreading * 256 / 2500
            cookedData = (int)((aRawReading * 256.0d) / 2500d);
            break;
        case VCCP:  // rawreading * 256 / 3000
            cookedData = (int)((aRawReading * 256.0d) / 3000d);
            break;
        case N12V:  // (rawreading + 16000) * 256 / 18500
            cookedData = (int)(((aRawReading + 16000d) * 256.0d) / 18500d);
            break;
        case VBAT:  // (rawreading - 2000) * 128 / 2000 + 128
            cookedData = (int)(((aRawReading - 2000.0d) * 128d) / 2000d + 128.0d);
            break;
        // Any other voltage function yields 0.
        default:
            break;
        }

        return cookedData;
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current and power readings and limits all throw, so callers get a ChipException instead
        // of a value for such items.
        throw new ChipException("ADM1026 does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1026 does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1026 does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1026 does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1026 does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("ADM1026 does not have power monitor items.");
    }
}
