/*
 * Reads CPU temperatures on this chip and classifies them into thermal text bands. With IPMI, it
 * sends OEM command 30 93 followed by a CPU index derived from the item's register offset. Without
 * IPMI, it writes one register and then reads the item's register directly. isSupportThermalText
 * always answers true. Current, power and fan divisor queries all throw, and the cooked voltage is
 * always 0.
 */
package com.velvera.ssm.tmhealth.chip;

import com.sun.jna.Native;
import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipTEMP_ME_NCT7904D extends ChipNCT7904D {

    private static Logger logger = LoggerFactory.getLogger(ChipTEMP_ME_NCT7904D.class);

    //cpu1 temperature offset is 0xA0, cpu2 0xA2, cpu3 0xA4, cpu4 0xA6, cpu5 0xA8, cpu6  0xAA, cpu7  0xAC, cpu8 0xAE
    private static final List<Short> CPU_OFFSET_LIST = Arrays.asList((short)0xA0, (short)0xA2, (short)0xA4, (short)0xA6,
            (short)0xA8, (short)0xAA, (short)0xAC, (short)0xAE);

    /**
     * This is the command prefix. getTempReadingByIPMI appends " 0" and the decimal CPU index to
     * it.
     */
    protected static final String TEMP_OEM_CMD = "30 93";

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        return true;
    }

    protected int getTempReadingByIPMI (IMonitorItemObject aObj) throws ChipException {
        //get temperature reading by ipmi command 30 93
        int index = getCPUIndex(aObj.getOffset());
        // For example, offset 0xA4 gives index 2, which yields the command "30 93 02". An index
        // from 0 to 7 forms the last byte as one digit.
        String cmd = StringUtil.apendStrings(TEMP_OEM_CMD, " 0", String.valueOf(index));

        SsmIPMI ssmipmi = new SsmIPMI();
        IPMIMessage ipmiMessage = ssmipmi.sendOEMCommand(cmd);
        // On a non-zero completion code, the exception message turns the reply bytes into text
        // with JNA's Native.toString.
        if (ipmiMessage.completionCode != 0) {
            throw new ChipException("Get temperature reading failed by command " + cmd +
                    ", msg=" + Native.toString(ipmiMessage.data));
        }
        logger.debug("getTempReadingByIPMI cmd={}, datalength={}, data[0]={}", cmd, ipmiMessage.data.length, ipmiMessage.data[0]);
        //0xFF means the cpu doesn't exist
        if (ipmiMessage.data[0] == -1) {
            throw new ChipException("The CPU" + (index + 1) + " doesn't exist.");
        }

        // The mask turns the signed byte into 0..255.
        return ipmiMessage.data[0] & 0xFF;
    }

    protected int getTempReading(IMonitorItemObject aObj) throws ChipException {
        int reading = 0;
        if(isSupportIPMI()) {
            //7904D by ipmi
            reading = getTempReadingByIPMI(aObj);
        } else {
            //7904D by TMHealth2
            setRawReading(aObj.getBusType(), aObj.getSlave(), (byte) 0xFF, (byte) 0x00);

            reading = getRawReading((byte) 0, aObj.getBusType(),
                    aObj.getSlave(), (byte) aObj.getOffset()) & 0xFF;
            logger.debug("get TempReadingByTMHealth2 bus={}, slave={}, offset={}, reading={}", aObj.getBusType(),
                    aObj.getSlave(), (byte) aObj.getOffset(), reading);
        }
        return reading;
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        int reading = 0;
        try {
            reading = getTempReading(aObj);
        } catch (ChipException e) {
            logger.warn(e.getMessage());
            // Any failure returns the NA index at once, even when thermal text display is off. In
            // that case the caller gets the NA index where it would otherwise get a raw reading.
            return ThermalTextEnum.NA.getIndex();
        }
        if (!displayThermalText()) {
            return reading;
        }
        // 0x7F, 0, and every value from 128 to 255 (bit 7 set) map to NA. After that, 60 gives
        // LOW, 85 gives MEDIUM, 95 gives HIGH and 96 gives OVERHEAT.
        if (reading == 0x7F || ((reading & 0x80) == 0x80) || reading == 0x00) {
            return ThermalTextEnum.NA.getIndex();
        } else if (reading <= 60) { //0-60C:Low
            return ThermalTextEnum.LOW.getIndex();
        } else if (reading > 60 && reading <= 85) { //60C-85C:Medium
            return ThermalTextEnum.MEDIUM.getIndex();
        } else if (reading > 85 && reading <= 95) { //85C-95C:High
            return ThermalTextEnum.HIGH.getIndex();
        } else { //arisen above 95C:overheat
            return ThermalTextEnum.OVERHEAT.getIndex();
        }
    }

    protected int getCPUIndex(short aOffset) {
        // The offsets 0xA0 to 0xAE map to 0 to 7. Any other offset gives -1.
        return CPU_OFFSET_LIST.indexOf(aOffset);
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("Not support!");
    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        // Every voltage function yields 0 on this chip.
        return 0;
    }
}
