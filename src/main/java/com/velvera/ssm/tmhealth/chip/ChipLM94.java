package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

/**
 * Same fan register layout and voltage scaling as LM93, except that low VCCP readings are forced
 * to 0. Current and power accessors always throw.
 */
public class ChipLM94 extends ChipGenericHealth {

    //LM94 has 4 Fan readings: FAN1, FAN2, FAN3 and FAN4
    //Because we have to read two registers for each FAN samplings
    //FAN_1 LSB: 6Eh, MSB: 6Fh
    //FAN_2 LSB: 70h, MSB: 71h
    //FAN_3 LSB: 72h, MSB: 73h
    //FAN_4 LSB: 74h, MSB: 75h
    //So we have to save the offset (6Eh, 70h, 72h or 74h) for the access in FAN functions which only takes one offset as parameter
    public final byte FAN_READ_INDEX[] = {0x6E, 0x70, 0x72, 0x74};

    //LM94 has 4 Fan low limits readings: FAN1, FAN2, FAN3 and FAN4
    //Because we have to read two registers for each FAN Low limits
    //FAN1 LSB: B4h, MSB: B5h
    //FAN2 LSB: B6h, MSB: B7h
    //FAN3 LSB: B8h, MSB: B9h
    //FAN4 LSB: BAh, MSB: BBh
    //So we have to save the index (B4h, B6h, B8h or BAh) for the access in FAN functions which only takes one offset as parameter
    public final byte FAN_LOW_INDEX[] = {(byte) 0xB4, (byte) 0xB6, (byte) 0xB8, (byte) 0xBA};

    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        // The MSB is the register after the offset; & 0xFF keeps the incremented offset within one
        // byte.
        byte rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) ((aObj.getOffset() + 0x01) & 0xFF));
        // MSB * 64 plus bits 7..2 of the LSB; & 0x3f removes the sign extension from >> 2. For
        // example, MSB 0x01 and LSB 0x90 give 100.
        int rawreading = ((rawByte2 & 0xff) * 64) + ((rawByte1 >> 2) & 0x3f);

        // Divisor is fixed at 1 because this chip has no fan divisor.
        return getCookedFanReading(rawreading, 1);
    }

    /**
     * This method is to cook the raw reading.
     * So if you want to get the clean reading value, use the method "getFanReading".
     *
     * @param aRawReading
     * @return The calculated FAN speed
     * @throws ChipException
     */
    @Override
    protected int getCookedFanReading(int aRawReading, int aDivisor) throws ChipException {
        // A zero count is rejected. Otherwise the double division would give Infinity, which the
        // int cast turns into Integer.MAX_VALUE.
        if (aRawReading == 0) {
            throw new ChipException("The raw reading can no be zero in calculating fan speed.");
        } else {
            // For example, a raw count of 100 gives 5.4E06 / 100 / 1 = 54000.
            return (int) (5.4E06 / aRawReading / aDivisor);
        }
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        // The low limit comes from ParaIndex2's slave and offset, not from the item's own
        // registers.
        byte rawByte1 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte) aObj.getParaIndex2().getOffset());
        byte rawByte2 = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getParaIndex2().getSlave(), (byte) ((aObj.getParaIndex2().getOffset() + 0x01) & 0xFF));
        int rawreading = ((rawByte2 & 0xff) * 64) + ((rawByte1 >> 2) & 0x3f);

        return getCookedFanReading(rawreading, 1);
    }

    /**
     * To get the clean reading of a voltage monitor item.
     *
     * @param aVoltFunction, the monitor item's Function name for this particular voltage monitor
     * @param aRawReading,   the monitor item's raw reading for this particular voltage monitor
     * @return the cooked reading
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Starts at 0, so unknown functions return 0 without logging.
        int cookedData = 0;
        VoltageEnum voltEnum = VoltageEnum.parseString(aVoltFunction);
        switch (voltEnum) {
            case N12V:
                //N12V=(rawreading + 13577.1)/ 24.69
                cookedData = (int) ((aRawReading + 13577.1) / 24.69);
                break;
            case P12V:
                // Divides where LM87 multiplies, for example raw 12000 / 62.5 = 192.
                cookedData = (int) (aRawReading / 62.5);
                break;
            case P5V:
                cookedData = (int) (aRawReading / 26.0);
                break;
            case P33V:
                cookedData = (int) (aRawReading / 17.2);
                break;
            case P25V:
                cookedData = (int) (aRawReading / 13.0);
                break;
            case VCCP:
                //VCCP=(rawreading * 0.64)/4
                cookedData = aRawReading <= 3125 ? 0 : (int) (aRawReading / 6.25);
                break;
            default:
                break;
        }

        return cookedData;
    }

    /**
     * LM94 has no FAN divisor, so the divisor is always 1
     */
    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        return 1;
    }

    /**
     * For LM94, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have current monitor items.");
    }

    /**
     * For LM94, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have current monitor items.");
    }

    /**
     * For LM94, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have current monitor items.");
    }

    /**
     * For LM94, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have power monitor items.");
    }

    /**
     * For LM94, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have power monitor items.");
    }

    /**
     * For LM94, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM94 does not have power monitor items.");
    }
}
