/*
 * Converts raw register bytes from a chip with five fan entries into fan clock divisors and scaled
 * voltage values, and throws ChipException for every current and power request. getFanDivisor
 * locates the item's offset in FAN_READ_INDEX and reads two bytes through the inherited
 * getRawReading. It builds a power-of-two divisor, taking the low field's mask from the item's
 * first parameter rather than from a table. getCookedVoltagegReading maps a voltage function
 * string to a formula and logs a function that no case handles.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The chip class of W83791D.
 */
public class ChipW83791D extends ChipGenericHealth {
    /**
     * Shared by all instances and used only to report voltage functions that reach the default
     * case.
     */
    private static Logger logger = LoggerFactory.getLogger(ChipW83791D.class);

    // Index, bit mask, and bit offset in read value, for retrieving the clock dividers for fans.
    public final byte[] FAN_READ_INDEX = {(byte) 0x28, (byte) 0x29, (byte) 0x2A, (byte) 0xBA, (byte) 0xBB};
    /**
     * Parallel tables: position i in each belongs to the fan whose reading offset is
     * FAN_READ_INDEX[i]; the last two entries name one register for both the low field and the
     * high bit.
     */
    public final byte[] FAN_LOW_INDEX = {(byte) 0x3B, (byte) 0x3C, (byte) 0x3D, (byte) 0xBC, (byte) 0xBD};
    public final byte[] FAN_DIV_INDEX = {(byte) 0x47, (byte) 0x47, (byte) 0x4B, (byte) 0x5C, (byte) 0x5C};
    public final byte[] FAN_DIV_BITMASK = {(byte) 0x30, (byte) 0xC0, (byte) 0xC0, (byte) 0x03, (byte) 0x30};
    public final byte[] FAN_DIV_RIGHTSHIFT = { 4, 6, 6, 0, 4 };
    public final byte[] FAN_DIV_HI_INDEX = {(byte) 0x5D, (byte) 0x5D, (byte) 0x5D, (byte) 0x5C, (byte) 0x5C};
    public final byte[] FAN_DIV_HI_BITMASK = {(byte) 0x20, (byte) 0x40, (byte) 0x80, (byte) 0x04, (byte) 0x40};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT = { 5, 6, 7, 2, 6 };

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Every rail scales by 16 mV per step; P25V and VBAT break at once and so return 0, the
        // same value an unhandled function gets after logging.
        int cookedData = 0;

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
            // Vin33V = (VDATA * 16mV), zero at or below 16
            if (aRawReading <= 16) {
                cookedData = 0;
            } else {
                cookedData = (int)(aRawReading * 16.0);
            }
            break;
        case P25V:
            break;
        case VCCP:
            // VCore = VDATA * 16mV, zero at or below 31
            if (aRawReading <= 31) {
                cookedData = 0;
            } else {
                cookedData = (int)((aRawReading * 16.0));
            }

            break;
        case N5V:
            // fact is declared here and reassigned by later cases, which share the switch scope;
            // raw 0 gives (0 - 2454.5) / 0.318 = -7714.
            double fact = 0.6818181818181818;
            cookedData = (int)((16.0 * aRawReading -3600*fact)/(1-fact));
            break;
        case N12V:
            // Example: raw 0 gives -2918.9 / 0.189 = -15428.
            fact = 0.8108108108108109;
            cookedData = (int)((16.0 * aRawReading -3600*fact)/(1-fact));
            break;
        case VBAT:
            break;
        case P5VSB:
            // Vin5VSB = (VDATA * 16mV * 50/33)
            // The formula use scale 50 and 33 to adjust (VDATA * 16mV) * 50/33
            cookedData = (int)(aRawReading * 16.0 * 50.0 / 33.0);
            break;
        case N12VSPC:
            // The same negative-rail formula with its own fact: raw 0 gives -2900 / 0.194 =
            // -14914.
            fact = 0.8055555555555556;
            cookedData = (int)((16.0 * aRawReading -3600*fact)/(1-fact));
            break;
        default:
            logger.error("Unknown category of voltage: {}", aVoltFunction);
            break;
        }

        return cookedData;
    }

    /**
     * Returns the index of the array which the given offset shall be stored in.
     *
     * @param aOffset
     *            The value for referring to the index of an array
     * @return Index of the offset in an array
     */
    private int getFanOffsetIndex(byte aOffset) {
        // The first match wins; an absent offset yields 5, the table length, which is out of range
        // for every table.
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
        IParameterObject param1;

        // An offset missing from FAN_READ_INDEX makes the FAN_DIV_HI_INDEX lookup below throw
        // ArrayIndexOutOfBoundsException.
        index = getFanOffsetIndex((byte) aObj.getOffset());

        // The parameter supplies the slave, the low field's register and its mask, so that mask
        // must cover the bits that FAN_DIV_RIGHTSHIFT[index] shifts down.
        param1 = aObj.getParaIndex1();

        rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), param1.getSlave(),
                (byte) param1.getOffset());
        rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), param1.getSlave(),
                FAN_DIV_HI_INDEX[getFanOffsetIndex((byte) aObj.getOffset())]);

        // A zero parameter mask raises ChipException; the table checks pass for every entry as
        // initialized.
        if (0 != param1.getBitMask() && 0 <= FAN_DIV_RIGHTSHIFT[index] && 0 != FAN_DIV_HI_BITMASK[index] &&
                0 <= FAN_DIV_HI_RIGHTSHIFT[index]) {
            // & 0xFF keeps only the eight bits of the read byte; for the fourth fan (shift 0), a
            // parameter mask of 0x03 and rawByte1 0x06 give 2, and rawByte2 0x06 masked with 0x04
            // and shifted by 2 gives 1.
            rawDivisor1 = (param1.getBitMask() & rawByte1 & 0xFF) >>> FAN_DIV_RIGHTSHIFT[index];
            rawDivisor2 = (FAN_DIV_HI_BITMASK[index] & rawByte2 & 0xFF) >>>
                    FAN_DIV_HI_RIGHTSHIFT[index];
        } else {
            throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
        }

        // Continuing the example, the set high bit turns 2 into 6, so the divisor is 2^6 = 64.
        if ((rawDivisor2 & 1) > 0) {
            rawDivisor1 |= 4;
        }

        return (int) Math.pow(2.0, rawDivisor1);
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current and power accessors throw unconditionally.
        throw new ChipException("W83791D does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83791D does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83791D does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83791D does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83791D does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83791D does not have power monitor items.");
    }
}
