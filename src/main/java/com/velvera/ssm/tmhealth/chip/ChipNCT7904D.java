/*
 * Reads sensor values and limits from a chip reached by raw register access, first finding it by
 * probing two candidate slave addresses and caching the address found in a static field shared by
 * all instances. Its registers are split into banks. Each method that touches the hardware writes
 * the bank-select register first: bank 0 for live readings and bank 1 for limits. Some then pass
 * the work to inherited code with that bank already selected. Switch handling depends on a
 * revision check that runs once per instance, and raw voltage bytes become millivolts through
 * formulas chosen by voltage function.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.ThreadUtil;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipNCT7904D extends ChipNCT6776F {

    private static Logger logger = LoggerFactory.getLogger(ChipNCT7904D.class);

    /**
     * The bank chosen here stays selected until the next write, so every method that reads sets it
     * first rather than relying on the previous state.
     */
    protected static final byte BANK_SELECT_REG = (byte)0xFF;

    protected static final byte READING_BANK = (byte) 0x00;

    protected static final byte THRESHOLD_BANK = (byte) 0x01;

    /**
     * Once the revision check has run, isA2Chip returns the stored answer without touching the
     * hardware again, even when it is called with a different slave.
     */
    boolean mIsCheckA2Chip = false;
    private boolean mIsA2Chip = false;

    /**
     * The field is static, so detection only repeats until some instance succeeds, and the static
     * helper below can reuse the address; it stays null while no chip has answered.
     */
    private static Byte mChipSlave = null;

    /**
     * Switches the chip to bank 0x02 and writes a fixed control sequence, including the target
     * slave shifted left by one bit and the offset. It waits 50 ms, then takes the data from 0x68
     * and a status from 0x64, where bit 0x10 raises ChipException. Bank 0x02 is left selected,
     * which the instance methods here tolerate because they select their own bank before every
     * access.
     */
    public static byte getI2CByteRawData(byte aSlave, byte aOffset) throws ChipException {
        byte chipSlave = null == mChipSlave ? new ChipNCT7904D().getChipSlave() : mChipSlave;
        setRawReadingNative((byte) 1, chipSlave, BANK_SELECT_REG, (byte) 0x02, true);
        setRawReadingNative((byte) 1, chipSlave, (byte) 0x60, (byte) 0xB0, true);
        setRawReadingNative((byte) 1, chipSlave, (byte) 0x65, (byte) (aSlave * 2), true);
        setRawReadingNative((byte) 1, chipSlave, (byte) 0x66, aOffset, true);
        setRawReadingNative((byte) 1, chipSlave, (byte) 0x64, (byte) 0xE0, true);
        ThreadUtil.sleep(50L);

        byte data = getRawReadingNative(0, (byte) 1, chipSlave, (byte) 0x68, true);
        data = getRawReadingNative(0, (byte) 1, chipSlave, (byte) 0x68, true);
        byte ret = getRawReadingNative(0, (byte) 1, chipSlave, (byte) 0x64, true);

        if ((ret & 0x10) == 0x10) {
            throw new ChipException(StringUtil.apendStrings("Get raw reading failed for slave=", ByteUtil.getHexStr(aSlave), ", offset=", ByteUtil.getHexStr(aOffset)));
        }

        return data;
    }

    /**
     * Confirms a chip when bank 0 register 0x0D reads 0x50 and 0x0E reads 0xC5. A mismatch is
     * retried, up to three attempts in total, but a ChipException ends the probe at once with
     * false.
     */
    private boolean isAvailableSlave(byte aSlave) {

        Byte slave = null;
        Byte retFor50 = null;
        Byte retForC5 = null;
        int attempt = 3;
        int count = 0;

        do {
            try {
                if (getRawReadingNative(0, (byte) 1, aSlave, BANK_SELECT_REG, true) != READING_BANK) {
                    setRawReading((byte) 1, aSlave, BANK_SELECT_REG, READING_BANK);
                    ThreadUtil.sleep(100);
                }
                retFor50 = Byte.valueOf(getRawReading(0, (byte) 1, aSlave, (byte) 0x0D));

                if (retFor50 == 0x50) {
                    retForC5 = Byte.valueOf(getRawReading(0, (byte) 1, aSlave, (byte) 0x0E));

                    if (retForC5.byteValue() == (byte) 0xC5) {
                        slave = aSlave;
                        break;
                    }
                }
            } catch (ChipException e) {
                logger.debug("Check NCT7904D slave {} exception: {}", ByteUtil.getHexStr(aSlave), e.getMessage());
                break;
            }
        } while (++count < attempt);

        if (logger.isDebugEnabled()) {
            logger.debug("Check NCT7904D slave {}, result={}, 0x0D={}, 0x0E={}", aSlave, slave, retFor50, retForC5);
        }
        return slave != null;
    }

    @Override
    public byte getChipSlave() throws ChipException {

        // Detection only runs while nothing is cached, so a failed search is repeated on the next
        // call. The loop does not stop at a match, so if both candidates answer, 0x2E is the one
        // kept.
        if (mChipSlave == null) {
            byte[] possibleSlaves = {0x2D, 0x2E};

            for (byte slave : possibleSlaves) {
                if (isAvailableSlave(slave)) {
                    mChipSlave = slave;
                }
            }

            logger.debug("Detect NCT7904D result={}", mChipSlave);
        }

        if (null == mChipSlave) {
            throw new ChipException("Can not detect NCT7904D chip!\n");
        }

        return mChipSlave;
    }

    /**
     * On the A2 revision, bit 7 of 0xD4 is set first and any positive byte in 0xCA counts as set,
     * so values of 0x80 and above give 0. On other revisions only bit 0x40 of 0xCA decides, so
     * 0x41 gives 2 and 0x81 gives 0.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        byte result;
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        if (isA2Chip(slave)) {
            setRawReading(bustype, slave, BANK_SELECT_REG, READING_BANK);
            byte data = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) 0xD4);
            data = (byte) ((data | 0x80) & 0xFF);
            setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) 0xD4, data);
            result = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) 0xCA);
            return (result > 0) ? 2 : 0;
        } else {
            setRawReading(bustype, slave, BANK_SELECT_REG, READING_BANK);
            result = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) 0xCA);
            logger.debug("getSwitchReading, reading={}", Integer.toHexString(result));
            return (result & 0x40) == 0x40 ? 2 : 0;
        }
    }

    /**
     * Sets bit 7 of 0xD4 by read-modify-write, then reads 0xCA twice on the A2 revision and once
     * otherwise, discarding the values.
     */
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        if (isA2Chip(slave)) {
            setRawReading(bustype, slave, BANK_SELECT_REG, READING_BANK);

            byte data = getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)0xD4);
            data = (byte) ((data | 0x80) & 0xFF);
            setRawReading(aObj.getBusType(),aObj.getSlave(),(byte)0xD4,data);

            getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)0xCA);
            getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)0xCA);
        } else {
            setRawReading(bustype, slave, BANK_SELECT_REG, READING_BANK);

            byte rawreading = getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)0xD4);
            setRawReading(aObj.getBusType(),aObj.getSlave(),(byte)0xD4,(byte)(rawreading | 0x80));

            getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)0xCA);
        }
    }

    /**
     * Register 0x0E in bank 0 equal to 0x79 marks A2. A failed read is logged, counted as not A2
     * and still marked as checked, so it is not retried for this instance.
     */
    private boolean isA2Chip(int aSlave) throws ChipException {

        if (mIsCheckA2Chip == false) {

            try {
                setRawReading((byte) 1, aSlave, BANK_SELECT_REG, READING_BANK);
                byte reading = getRawReading(0, (byte) 1, aSlave, (byte) 0x0E);
                mIsA2Chip = reading == (byte) 0x79;
                logger.debug("Check A2, reading={}, isA2={}", Integer.toHexString(reading & 0xff), mIsA2Chip);
            } catch (ChipException e) {
                logger.error("Check A2 chip failed.");
                mIsA2Chip = false;
            }
            mIsCheckA2Chip = true;
        }

        return mIsA2Chip;
    }

    /**
     * Readings and limits share this path: the byte at the offset in the chosen bank is masked to
     * 0..255 and converted, so limits come out in the same unit as readings.
     */
    private int getVoltageReading (IMonitorItemObject aObj, byte offset, byte bank) throws ChipException {
        byte data;
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        setRawReading(bustype, slave, BANK_SELECT_REG, bank);
        data = getRawReading(0, bustype, slave, offset);
        return getCookedVoltagegReading(aObj.getVoltFunc(), data & 0xff);

    }

    @Override
    public int getVoltageReading (IMonitorItemObject aObj) throws ChipException {
        byte offset =(byte)aObj.getOffset();

        return getVoltageReading(aObj, offset, READING_BANK);
    }

    /**
     * The high limit uses the first parameter's offset in bank 1, and the low limit below uses the
     * second.
     */
    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException{
        byte offset =(byte)aObj.getParaIndex1().getOffset();

        return getVoltageReading(aObj, offset, THRESHOLD_BANK);
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException{
        byte offset =(byte)aObj.getParaIndex2().getOffset();

        return getVoltageReading(aObj, offset, THRESHOLD_BANK);
    }

    /**
     * Results are millivolts truncated toward zero by the int cast. VCCP raw 100 gives 1600, while
     * raw 31 gives 496, which is under 500 and reported as 0. P5V raw 78 gives 78*0.016/0.25*1000
     * = 4992. N12V raw 100 gives about -8793.6, kept as -8793. Any other enum value yields 0.
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction,int aRawReading) {
        int cookedData = 0;
        switch (VoltageEnum.parseString(aVoltFunction)) {
            case VCCP:
                cookedData = (int)(aRawReading*0.016*1000);
                cookedData = (cookedData < 500) ? 0 : cookedData;
                break;

            case P33V:
                cookedData = (int)(aRawReading*0.048 *1000);
                break;

            case P5V:
                cookedData = (int)(aRawReading*0.016/0.25*1000);
                break;

            case P12V:
                cookedData = (int)(aRawReading*0.016/0.1510574018126888*1000);
                break;

            case N12V:
                cookedData = (int)((2.048+(aRawReading*0.016-2.048)/0.04132231404958678)*1000);
                break;
            default:
                break;
        }
        return cookedData;
    }

    /**
     * Bank 0 is selected before the inherited fan read; the low limit below selects bank 1 the
     * same way.
     */
    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        setRawReading(bustype, slave, BANK_SELECT_REG, READING_BANK);
        return super.getFanReading(aObj);
    }

    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        setRawReading(bustype, slave, BANK_SELECT_REG, THRESHOLD_BANK);
        return super.getFanLowLimit(aObj);
    }

    /**
     * Answers are cached per item key in the inherited map, so the first answer for a key sticks.
     * Offsets 0xA0 through 0xAF inclusive are treated as thermal-text items.
     */
    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException{
        String key =aObj.getKey();
        if (null != cacheIsSupportThermalText.get(key)){
            return cacheIsSupportThermalText.get(key).booleanValue();
        }
        if (aObj.getOffset()>=0xA0 && aObj.getOffset()<=0xAF) {
            cacheIsSupportThermalText.put(key,true);
            return true;
        } else {
            cacheIsSupportThermalText.put(key,false);
            return false;
        }
    }

    /**
     * With the display off, the raw unsigned byte is returned as is. Otherwise 0x00, 0x7F and any
     * byte with bit 7 set map to NA, 1..60 to LOW, 61..85 to MEDIUM, 86..98 to HIGH and 99..126 to
     * OVERHEAT, so a reading of 90 gives HIGH.
     */
    @Override
    protected int getThermalTextValue(IMonitorItemObject aObj) throws ChipException {
        byte data;
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();
        setRawReading(bustype,slave,BANK_SELECT_REG,READING_BANK);

        data = getRawReading(0, aObj.getBusType(),aObj.getSlave(),(byte)aObj.getOffset());

        int reading = data & 0xFF;

        if (!displayThermalText()) {
            return reading;
        }

        if ((reading == 0x7F) || ((reading & 0x80) == 0x80) || (reading == 0x00))
            return ThermalTextEnum.NA.getIndex();
        else if (reading <= 60)
            return ThermalTextEnum.LOW.getIndex();
        else if (reading > 60 && reading <= 85)
            return ThermalTextEnum.MEDIUM.getIndex();
        else if (reading > 85 && reading <= 98)
            return ThermalTextEnum.HIGH.getIndex();
        else
            return ThermalTextEnum.OVERHEAT.getIndex();
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException{
        if (isSupportThermalText(aObj)) {
            return getThermalTextValue(aObj);
        }
        byte data;
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();

        // Set bank 0 for temperature reading
        setRawReading(bustype,slave, BANK_SELECT_REG, READING_BANK);
        data = getRawReading(aObj.getSource(),aObj.getBusType(),aObj.getSlave(),(byte)aObj.getOffset());
        logger.debug("{} reading={}", aObj.getKey(), ByteUtil.getHexStr(data));
        return GenericTemperatureUtility.converTemp(data);

    }

    /**
     * Reads the first parameter's limit from bank 1 through the inherited threshold helper and
     * converts it like a live temperature.
     */
    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException{
        byte data;
        byte bustype =aObj.getBusType();
        int slave =aObj.getSlave();

        setRawReading(bustype,slave, BANK_SELECT_REG, THRESHOLD_BANK);
        IParameterObject paraObj = aObj.getParaIndex1();
        data = getThresholdRawReading(aObj, paraObj);
        return GenericTemperatureUtility.converTemp(data);
    }

    /**
     * The current and power methods always throw ChipException, so callers must expect it for
     * those item types on this chip.
     */
    @Override
    public int getCurrentHighLimit(IMonitorItemObject obj) throws ChipException {
       throw new ChipException("NCT7904D does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject obj) throws ChipException {
        throw new ChipException("NCT7904D does not have current monitor items.");
    }

    @Override
    public int getCurrentReading(IMonitorItemObject obj) throws ChipException {
        throw new ChipException("NCT7904D does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT7904D does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT7904D does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT7904D does not have power monitor items.");
    }

}
