/*
 * Converts raw register bytes from one sensor chip into fan clock divisors and scaled voltage
 * values, and throws ChipException for every current and power request. getFanDivisor finds the
 * item's offset in the parallel fan tables through getFanOffsetIndex. It then reads two bytes
 * through the inherited getRawReading and combines a masked field from each into a power-of-two
 * divisor. getCookedVoltagegReading picks a per-rail formula from the voltage function string.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

/**
 * The chip class of W83627THF.
 */
public class ChipW83627THF extends ChipGenericHealth {
    // Index, bit mask, and bit offset in read value, for retrieving the clock dividers for fans.
    public final byte[] FAN_READ_INDEX = {(byte) 0x28, (byte) 0x29, (byte) 0x2A};
    /**
     * These tables are parallel: position i in each belongs to the fan whose reading offset is
     * FAN_READ_INDEX[i], so every table must keep the same length and order.
     */
    public final byte[] FAN_DIV_INDEX = {(byte) 0x47, (byte) 0x47, (byte) 0x4B};
    public final byte[] FAN_DIV_BITMASK = {(byte) 0x30, (byte) 0xC0, (byte) 0xC0};
    public final byte[] FAN_DIV_RIGHTSHIFT = { 4, 6, 6 };
    public final byte[] FAN_DIV_HI_INDEX = {(byte) 0x5D, (byte) 0x5D, (byte) 0x5D};
    public final byte[] FAN_DIV_HI_BITMASK = {(byte) 0x20, (byte) 0x40, (byte) 0x80};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT = { 5, 6, 7 };

    /**
     * Returns the index of the array which the given offset shall be stored in.
     *
     * @param aOffset
     *            The value for referring to the index of an array
     * @return Index of the offset in an array
     */
    private int getFanOffsetIndex(byte aOffset) {
        // Linear search that stops at the first match; an offset missing from FAN_READ_INDEX lets
        // the loop run out, and the result then equals the table length, one past the last entry.
        int index = 0;

        // Offsets are compared as bytes, so only the low 8 bits of the caller's value take part.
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

        // An offset missing from FAN_READ_INDEX yields 3 here, and the FAN_DIV_HI_INDEX lookup
        // below then throws ArrayIndexOutOfBoundsException before any mask check runs.
        index = getFanOffsetIndex((byte) aObj.getOffset());

        // The low divisor field comes from the register named by the item's first parameter rather
        // than from FAN_DIV_INDEX; the high bit comes from the table's register on the same slave.
        rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                (byte) aObj.getParaIndex1().getOffset());
        rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex1().getSlave(),
                FAN_DIV_HI_INDEX[getFanOffsetIndex((byte) aObj.getOffset())]);

        // Every entry as initialized passes this check; the arrays are public final, but their
        // contents can still be changed, and a zero mask or negative shift then raises
        // ChipException.
        if (0 != FAN_DIV_BITMASK[index] && 0 <= FAN_DIV_RIGHTSHIFT[index] && 0 != FAN_DIV_HI_BITMASK[index] &&
                0 <= FAN_DIV_HI_RIGHTSHIFT[index]) {
            // The & 0xFF removes the sign-extended upper bits that byte-to-int promotion adds for
            // values such as the 0xC0 mask, so >>> works on eight bits; for the first fan,
            // rawByte1 0x50 & 0x30 = 0x10, and shifting by 4 gives 1.
            rawDivisor1 = (rawByte1 & FAN_DIV_BITMASK[index] & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index];
            rawDivisor2 = (rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF) >>>
                    FAN_DIV_HI_RIGHTSHIFT[index];
        } else {
            throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        }

        // A set high bit becomes bit 2 of the exponent: low field 1 with rawByte2 0x20 (mask 0x20,
        // shift 5, giving 1) makes 1 | 4 = 5, so the divisor is 2^5 = 32 instead of 2.
        if ((rawDivisor2 & 1) > 0) {
            rawDivisor1 |= 4;
        }

        return (int) Math.pow(2.0, rawDivisor1);
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject obj) throws ChipException {
        // Each current and power accessor throws instead of returning, so callers must catch
        // ChipException for those item kinds.
        throw new ChipException("W83627THF does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject obj) throws ChipException {
        throw new ChipException("W83627THF does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject obj) throws ChipException {
        throw new ChipException("W83627THF does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627THF does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627THF does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627THF does not have power monitor items.");
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Results follow the mV scale of the formulas, and the int cast truncates toward zero; a
        // function that no case matches falls to default and returns 0.
        int cookedData = 0;

        switch (VoltageEnum.parseString(aVoltFunction)) {
        case P12V:
            // Vin12V = (VDATA * 16mV) * 38 / 10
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
            // Vid0 = (VDATA * 4.88) + 690, zero at or below -39
            if (aRawReading <= -39) {
                cookedData = 0;
            } else {
                // Example: raw 100 gives 488 + 690 = 1178.
                cookedData = (int)((aRawReading * 4.88) + 690);
            }
            break;
        case N5V:
            // Both negative rails subtract 3600 * fact from the scaled reading and divide by 1 -
            // fact; raw 0 gives -2454.5 / 0.318 = -7714, and the result turns positive above raw
            // 153.
            double fact = 0.6818181818181818;
            cookedData = (int)((16.0*aRawReading-3600*fact)/(1-fact));
            break;
        case N12V:
            // fact reuses the declaration from the N5V case, because all cases share one switch
            // scope, and it is assigned here before use; raw 0 gives -2918.9 / 0.189 = -15428.
            fact = 0.8108108108108109;
            cookedData = (int)((16.0*aRawReading-3600*fact)/(1-fact));
            break;
        default:
            break;
        }

        return cookedData;
    }
}
