/*
 * Converts raw register bytes from a chip whose fan tables hold two entries into fan clock
 * divisors and scaled voltage values, and throws ChipException for every current and power
 * request. getFanDivisor locates the item's offset with getFanOffsetIndex, reads two bytes through
 * getRawReading, and builds a power-of-two divisor from their masked fields.
 * getCookedVoltagegReading chooses a per-rail formula from the voltage function string.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

/**
 * The chip class of W83627UHG.
 */
public class ChipW83627UHG extends ChipW83627 {
    // Index, bit mask, and bit offset in read value, for retrieving the clock dividers for fans.
    public final byte[] FAN_READ_INDEX = {(byte) 0x28, (byte) 0x29};
    /**
     * Parallel tables indexed by the position of the item's offset in FAN_READ_INDEX; since that
     * one position indexes each table, all of them must stay the same length.
     */
    public final byte[] FAN_LOW_INDEX = {(byte) 0x3B, (byte) 0x3C};
    public final byte[] FAN_DIV_INDEX = {(byte) 0x47, (byte) 0x47};
    public final byte[] FAN_DIV_BITMASK = {(byte) 0x30, (byte) 0xC0};
    public final byte[] FAN_DIV_RIGHTSHIFT = { 4, 6 };
    public final byte[] FAN_DIV_HI_INDEX = {(byte) 0x5D, (byte) 0x5D};
    public final byte[] FAN_DIV_HI_BITMASK = {(byte) 0x20, (byte) 0x40};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT = { 5, 6 };

    /**
     * Returns the index of the array which the given offset shall be stored in.
     *
     * @param aOffset
     *            The value for referring to the index of an array
     * @return Index of the offset in an array
     */
    private int getFanOffsetIndex(byte aOffset) {
        // Returns the first matching position, or 2 (the table length) when the offset is absent.
        int index = 0;

        for (byte fanOffset : FAN_READ_INDEX) {
            if (fanOffset == aOffset) {
                break;
            } else {
                index += 1;
            }
        }

        return index;
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        byte rawByte1;
        byte rawByte2;
        int rawDivisor1 = 0;
        int rawDivisor2 = 0;
        int index = 0;

        // With an unknown offset the index is 2, and the FAN_DIV_HI_INDEX access below throws
        // ArrayIndexOutOfBoundsException.
        index = getFanOffsetIndex((byte) aObj.getOffset());

        // Both reads use the slave of the item's first parameter; the high-bit register comes from
        // the table, while the low field's register is the parameter's own offset.
        rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                (byte) aObj.getParaIndex1().getOffset());
        rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                FAN_DIV_HI_INDEX[getFanOffsetIndex((byte) aObj.getOffset())]);


        // The masks and shifts come from public final arrays whose contents can still be changed;
        // this check rejects a zero mask or a negative shift with ChipException.
        if (0 != FAN_DIV_BITMASK[index] && 0 <= FAN_DIV_RIGHTSHIFT[index] && 0 != FAN_DIV_HI_BITMASK[index] &&
                0 <= FAN_DIV_HI_RIGHTSHIFT[index]) {
            // For the second fan, rawByte1 0xC0 masked with 0xC0 and shifted by 6 gives 3; the &
            // 0xFF clears the sign-extended bits of each byte before the unsigned shift.
            rawDivisor1 = (rawByte1 & FAN_DIV_BITMASK[index] & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index];
            rawDivisor2 = (rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>>
                    FAN_DIV_HI_RIGHTSHIFT[index];
        } else {
            throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        }

        // The high bit adds 4 to the exponent: low field 3 plus a set high bit gives 7, so the
        // divisor is 128; results range from 1 to 128.
        if ((rawDivisor2 & 1) > 0) {
            rawDivisor1 |= 4;
        }

        return (int) Math.pow(2.0, rawDivisor1);
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Every branch scales by 8 mV per step except P33V, which uses 16; a function that no case
        // matches returns 0.
        int cookedData = 0;

        switch (VoltageEnum.parseString(aVoltFunction)) {
        case P12V:
            // Vin12V = (VDATA * 8mV) * 66.2 / 10
            cookedData = (int)(aRawReading * 8.0 * 66.2 / 10.0);
            break;
        case P5V:
            // Vin5V = (VDATA * 8mV) * 4.28
            cookedData = (int)(aRawReading * 8.0 * 4.28);
            break;
        case P33V:
            // Vin33V = (VDATA * 16mV)
            cookedData = (int)(aRawReading * 16.0);
            break;
        case VCCP:
            // Vid0 = VDATA * 8mV, zero below 63
            if (aRawReading < 63) {
                cookedData = 0;
            } else {
                cookedData = (int)((aRawReading * 8.0));
            }
            break;
        case N12V:
            // The scaled reading is offset by -2048, divided by fact and shifted back by 2048: raw
            // 255 gives -8 / fact + 2048 = 1854, and raw 0 gives -47513.
            double fact = 0.04132231404958678;
            cookedData = (int)((8.0*aRawReading-2048)/fact+2048);
            break;
        case VBAT:
            // Example: raw 100 gives 8 * 100 * 4.25 = 3400.
            cookedData = (int)(8.0*aRawReading*4.25);
            break;
        case P5VSB:
            // Example: raw 100 gives 8 * 100 * 4.16 = 3328.
            cookedData = (int)(8.0*aRawReading*4.16);
            break;
        default:
            break;
        }

        return cookedData;
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current and power accessors throw unconditionally, so no such items can be read from
        // this chip.
        throw new ChipException("W83627UHG does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627UHG does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627UHG does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627UHG does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627UHG does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627UHG does not have power monitor items.");
    }
}
