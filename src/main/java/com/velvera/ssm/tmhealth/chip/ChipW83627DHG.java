/*
 * Computes fan divisors from five parallel register tables, converts raw voltage readings per
 * voltage function, and resets a switch by setting and then clearing a bit. Current and power
 * queries throw. A fan's position in FAN_READ_INDEX picks its entry in every other table.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

public class ChipW83627DHG extends ChipW83627 {

    public final byte[] FAN_READ_INDEX =   {0x28, 0x29, 0x2A, 0x3F, 0x53};
    public final byte[] FAN_LOW_INDEX =     {0x3B, 0x3C, 0x3D, 0x3E, 0x5C};
    public final byte[] FAN_DIV_INDEX =     {0x47, 0x47, 0x4B, 0x59, 0x59};
    public final byte[] FAN_DIV_BITMASK =   {0x30, (byte)0xC0, (byte)0xC0, 0x03, 0x0C};
    public final byte[] FAN_DIV_RIGHTSHIFT={0x04, 0x06, 0x06, 0x00, 0x02};
    public final byte[] FAN_DIV_HI_INDEX =  {0x5D, 0x5D, 0x5D, 0x4C, 0x59};
    public final byte[] FAN_DIV_HI_BITMASK ={0x20, 0x40, (byte)0x80, (byte)0x80, (byte)0x80};
    public final byte[] FAN_DIV_HI_RIGHTSHIFT ={0x05, 0x06, 0x07, 0x07, 0x07};

    //get index of the fan offset in FAN_READ_INDEX
    private int getFanOffsetIndex(byte aOffset) {
        // The loop counts entries until it finds a match. If aOffset matches no entry, 5 is
        // returned.
        int index = 0;
        for (byte fanOffset: FAN_READ_INDEX) {
            if (fanOffset == aOffset) {
                break;
            }
            index ++;
        }
        return index;
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        int rawDivisor1 = 0, rawDivisor2 = 0;
        byte rawByte1, rawByte2;

        int index = getFanOffsetIndex((byte)aObj.getOffset());
        rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(),
                aObj.getParaIndex1().getSlave(), (byte)aObj.getParaIndex1().getOffset());
        // The low divisor bits come from the paraIndex1 register. The high bit comes from the
        // FAN_DIV_HI_INDEX register on the same slave.
        rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(),
                aObj.getParaIndex1().getSlave(), FAN_DIV_HI_INDEX[getFanOffsetIndex((byte)aObj.getOffset())]);

        // Every mask in these tables is non-zero and every shift is non-negative, so the check
        // passes for each index from 0 to 4.
        if ( (0 != FAN_DIV_BITMASK[index] && FAN_DIV_RIGHTSHIFT[index] >= 0) &&
                (0 != FAN_DIV_HI_BITMASK[index] && FAN_DIV_HI_RIGHTSHIFT[index] >= 0) ) {
            // The & 0xFF drops the sign extension that comes from byte masks such as 0xC0. The >>>
            // shift then works on 0..255. For example, fan 0x28 with a byte of 0x20 gives
            // (0x20&0x30)>>>4 = 2.
            rawDivisor1 = rawByte1 & FAN_DIV_BITMASK[index] & 0xFF;
            rawDivisor1 >>>= FAN_DIV_RIGHTSHIFT[index];

            rawDivisor2 = rawByte2 & FAN_DIV_HI_BITMASK[index] & 0xFF;
            rawDivisor2 >>>= FAN_DIV_HI_RIGHTSHIFT[index];
            // The high bit adds 4 to the exponent. Continuing the example, a high byte of 0x20
            // gives 1, so the exponent becomes 6 and the divisor is 2^6 = 64.
            if ( (rawDivisor2 & 0x1) > 0 ) {
                rawDivisor1 |= 0x04;
            }

            return (int) Math.pow(2, rawDivisor1);
        }
      
        throw new ChipException("Error in getting the fan divisor. Invalid BitMask.");
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        int cookedData = 0;

        switch (VoltageEnum.parseString(aVoltFunction)) {
            case P12V:
                // This equals raw*128 in integer arithmetic. For example, raw 200 gives
                // 1600*160/10 = 25600.
                cookedData = aRawReading * 8 * 160 / 10;
                break;
            case P5V:
                // This equals raw*32. For example, raw 200 gives 6400.
                cookedData = aRawReading * 8 * 40 / 10;
                break;
            case P33V:
                cookedData = aRawReading * 16;
                break;
            case VCCP:
                // Raw values below 0x3F give 0. For example, 0x3E gives 0 and 0x40 gives 512.
                cookedData = aRawReading < 0x3F ? 0 : aRawReading * 8;
                break;
            case N12V:
                double fact = 0.04132231404958678;
                // For example, raw 200 gives (1600-2048)/0.0413223 + 2048 = -10841.6 + 2048 =
                // -8793.6, which the int cast truncates toward zero to -8793.
                cookedData = (int) (((aRawReading * 8 - 2048.00) / fact) + 2048);
                break;
            default:
                // Any other voltage function gives 0.
                break;
        }
        return cookedData;
    }

    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        try {
            // The set and the clear both start from this single read. The other bits are written
            // back as read, and the mask bit ends up cleared.
            byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(),
                    aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset());

            setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset(),
                    (byte) (rawreading | aObj.getParaIndex2().getBitMask()));

            setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) aObj.getParaIndex2().getOffset(),
                    (byte) (rawreading & ~aObj.getParaIndex2().getBitMask()));
        } catch (ChipException ex) {
            // The original exception is not attached to the new one.
            throw new ChipException("Reset switch fail.");
        }
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        // Current and power queries on this chip always throw.
        throw new ChipException("W83627DHG does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627DHG does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627DHG does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627DHG does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627DHG does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("W83627DHG does not have power monitor items.");
    }
}
