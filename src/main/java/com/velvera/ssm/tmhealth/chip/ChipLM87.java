package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Voltage items are cooked by multiplying the raw reading, and fan divisors are decoded from
 * register bit fields. Current and power accessors always throw.
 */
public class ChipLM87 extends ChipGenericHealth {

    private static Logger logger = LoggerFactory.getLogger(ChipLM87.class);

    //LM87 has 2 Fan readings: FAN1 and FAN2
    //FAN1 reading: 28h, FAN2 reading: 29h
    //The position of the offset in this table selects the divisor shift in FAN_DIV_RIGHTSHIFT
    private static final byte[] FAN_READ_INDEX = {0x28, 0x29};

    //LM87 has 2 Fan divisors:: FAN1 and FAN2
    //FAN1 divisor: BIT 5~4
    //FAN2 divisor: BIT 7~6
    private static final byte[] FAN_DIV_RIGHTSHIFT = {0x04, 0x06};


    /**
     * To get the clean reading of a voltage monitor item.
     *
     * @param aVoltFunction, the monitor item's Function name for this particular voltage monitor
     * @param aRawReading,   the monitor item's raw reading for this particular voltage monitor
     * @return the cooked reading
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Starts at 0, so the "do nothing" cases and unknown functions all return 0.
        int cookedData = 0;
        VoltageEnum voltEnum = VoltageEnum.parseString(aVoltFunction);
        switch (voltEnum) {
            case N12V:
            case VBAT:
            case P5VSB:
            case N5V:
            case N12VSPC:
                //DO nothing
                break;
            // Multiplies the raw value, for example raw 192 * 62.5 = 12000. LM93 and LM94 divide
            // by the same factors instead.
            case P12V:
                cookedData = (int) (aRawReading * 62.5);
                break;
            case P5V:
                cookedData = (int) (aRawReading * 26.0);
                break;
            case P33V:
                cookedData = (int) (aRawReading * 17.2);
                break;
            case P25V:
                cookedData = (int) (aRawReading * 13.0);
                break;
            case VCCP:
                // Raw VCCP readings below 0x24 are reported as 0 rather than scaled.
                cookedData = aRawReading < 0x24 ? 0 : (int) (aRawReading * 14.1);
                break;
            default:
                // An unknown function is only logged, and the method still returns 0.
                logger.error("Unknown category of voltage: {}", aVoltFunction);
                break;
        }

        return cookedData;
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        int rawDivisor1 = 0;
        // The offset must be 0x28 or 0x29. Any other value yields index 2, which is past the end
        // of FAN_DIV_RIGHTSHIFT.
        int index = getFanOffsetIndex((byte) aObj.getOffset());
        IParameterObject param1 = aObj.getParaIndex1();
        byte data1 = getRawReading(aObj.getSource(), aObj.getBusType(), param1.getSlave(), (byte) param1.getOffset());
        // The divisor field comes from the register and mask in ParaIndex1, not from the item's
        // own offset. For example, data 0xB0 with mask 0x30 shifted right by 4 gives 3.
        rawDivisor1 = (((data1 & param1.getBitMask()) & 0xff) >>> FAN_DIV_RIGHTSHIFT[index]);
        // Converts the field to a power of two: 0, 1, 2 and 3 give 1, 2, 4 and 8.
        return (int) Math.pow(2, rawDivisor1);
    }

    /**
     * For LM87, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have current monitor items.");
    }

    /**
     * For LM87, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have current monitor items.");
    }

    /**
     * For LM87, do not have current related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have current monitor items.");
    }

    /**
     * For LM87, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have power monitor items.");
    }

    /**
     * For LM87, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have power monitor items.");
    }

    /**
     * For LM87, do not have power related monitor items
     *
     * @param aObj
     * @return
     * @throws ChipException
     */
    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("LM87 does not have power monitor items.");
    }

    /**
     * Returns the position of aOffset in FAN_READ_INDEX, or the table length (2) when it is
     * absent.
     */
    private int getFanOffsetIndex(byte aOffset) {
        int index = 0;
        for (byte i : FAN_READ_INDEX) {
            if (i == aOffset) break;//get the index in FAN_READ_INDEX
            index++;
        }
        return index;
    }
}
