/*
 * Converts raw register bytes from a chip with seven fan entries into fan clock divisors and
 * scaled voltage values, and throws ChipException for every current and power request.
 * getFanDivisor finds the item's offset in FAN_READ_INDEX. It reads the low-field register named
 * by the item's first parameter and the table's high-bit register through getRawReading, then
 * returns two raised to the combined field. getCookedVoltagegReading picks a formula by voltage
 * function.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

/**
 * The chip class of W83792D.
 */
public class ChipW83792D extends ChipGenericHealth {
    // Index, bit mask, and bit offset in read value, for retrieving the clock dividers for fans.
    public final byte[] FAN_READ_INDEX = {(byte) 0x28, (byte) 0x29, (byte) 0x2A, (byte) 0xB8, (byte) 0xB9, (byte)
            0xBA, (byte) 0xBE};
    /**
     * Parallel tables indexed by the offset's position; here the low field is three bits wide
     * (mask 0x07 or 0x70), and FAN_DIV_HI_INDEX matches FAN_DIV_INDEX at every position.
     */
    public final byte[] FAN_LOW_INDEX = {(byte) 0x3B, (byte) 0x3C, (byte) 0x3D, (byte) 0xBB, (byte) 0xBC, (byte)
            0xBD, (byte) 0xBF};
    public final byte[] FAN_DIV_INDEX = {(byte) 0x47, (byte) 0x47, (byte) 0x5B, (byte) 0x5B, (byte) 0x5C, (byte)
            0x5C, (byte) 0x9E};
    public final byte[] FAN_DIV_BITMASK = {(byte) 0x07, (byte) 0x70,(byte) 0x07,(byte) 0x70,(byte) 0x07,(byte) 0x70
            ,(byte) 0x07};
    public final byte[] FAN_DIV_RIGHTSHIFT = { 0, 4, 0, 4, 0, 4, 0 };
    public final byte[] FAN_DIV_HI_INDEX = {(byte) 0x47, (byte) 0x47, (byte) 0x5B, (byte) 0x5B, (byte) 0x5C, (byte)
            0x5C, (byte) 0x9E};
    /**
     * The high-bit masks 0x04 and 0x40 lie inside the three-bit low masks, so when rawByte1 comes
     * from the same register, the OR of 4 in getFanDivisor changes nothing.
     */
    public final byte[] FAN_DIV_HI_BITMASK = {(byte) 0x04, (byte) 0x40, (byte) 0x04, (byte) 0x40, (byte) 0x04,
            (byte) 0x40, (byte) 0x04};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT = { 2, 6, 2, 6, 2, 6, 2 };

    /**
     * Returns the index of the array which the given offset shall be stored in.
     *
     * @param aOffset
     *            The value for referring to the index of an array
     * @return Index of the offset in an array
     */
    private int getFanOffsetIndex(byte aOffset) {
        // Returns the first matching position, or 7 (the table length) for an absent offset.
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

        // An absent offset gives 7, and the FAN_DIV_HI_INDEX access below throws
        // ArrayIndexOutOfBoundsException.
        index = getFanOffsetIndex((byte) aObj.getOffset());

        // The low field's register comes from the item's first parameter, not from FAN_DIV_INDEX.
        rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                (byte) aObj.getParaIndex1().getOffset());
        rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                FAN_DIV_HI_INDEX[getFanOffsetIndex((byte) aObj.getOffset())]);

        // Rejects a zero mask or a negative shift, values that none of the initialized entries
        // hold but that changed contents of the public arrays could.
        if (0 != FAN_DIV_BITMASK[index] && 0 <= FAN_DIV_RIGHTSHIFT[index] && 0 != FAN_DIV_HI_BITMASK[index] &&
                0 <= FAN_DIV_HI_RIGHTSHIFT[index]) {
            // For the second fan, rawByte1 0x50 & 0x70 = 0x50, and shifting by 4 gives 5; & 0xFF
            // clears sign-extended bits before the unsigned shift.
            rawDivisor1 = (rawByte1 & FAN_DIV_BITMASK[index] & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index];
            rawDivisor2 = (rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>>
                    FAN_DIV_HI_RIGHTSHIFT[index];
        } else {
            throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        }

        // With rawByte2 0x50, masking with 0x40 and shifting by 6 gives 1, so 5 | 4 stays 5 and
        // the divisor is 32; field values 0 to 7 give divisors 1 to 128.
        if ((rawDivisor2 & 1) > 0) {
            rawDivisor1 |= 4;
        }

        return (int) Math.pow(2.0, rawDivisor1);
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // All branches scale by 16 mV per step except VCCP, which uses 8; the int cast truncates
        // toward zero, and unmatched functions return 0.
        int cookedData = 0;
        double fact;

        switch (VoltageEnum.parseString(aVoltFunction)) {
        case P12V:
            // The formula use scale 38 and 10 to calculate (VDATA * 16mV) * 38/10
            cookedData = (int)(aRawReading * 16.0 * 38.0 / 10.0);
            break;
        case P5V:
            // Vin5V = (VDATA * 16mV) * 84 / 50
            cookedData = (int)(aRawReading * 16.0 * 84.0 / 50.0);
            break;
        case P33V:
            // Vin33V = (VDATA * 16mV)
            cookedData = (int)(aRawReading * 16.0);
            break;
        case VCCP:
            // VCore = VDATA * 8mV, zero below 63
            if (aRawReading < 63) {
                cookedData = 0;
            } else {
                cookedData = (int)((aRawReading * 8.0));
            }
            break;
        case N5V:
            // Example: raw 0 gives -2454.5 / 0.318 = -7714, and the result turns positive above
            // raw 153.
            fact = 0.6818181818181818;
            cookedData = (int)((16.0 * aRawReading -3600*fact)/(1-fact));
            break;
        case N12V:
            fact = 0.8108108108108109;
            // Adds 7 to the raw value before the shared negative-rail formula: raw 0 gives (112 -
            // 2918.9) / 0.189 = -14836, where the formula without the 7 gives -15428.
            cookedData = (int)((16.0 * (aRawReading+7.0) -3600*fact)/(1-fact));
            break;
        default:
            break;
        }

        return cookedData;
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current and power accessors throw unconditionally.
        throw new ChipException("W83792D does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83792D does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83792D does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83792D does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83792D does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83792D does not have power monitor items.");
    }
}
