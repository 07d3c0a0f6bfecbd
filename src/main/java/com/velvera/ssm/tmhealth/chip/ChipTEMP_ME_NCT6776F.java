/*
 * Reads CPU temperatures on this chip and, when thermal text display is on, turns each reading
 * into a thermal text band index with its own thresholds and a fixed high limit of 98. With IPMI
 * available, it first sends OEM command 30 21 and, for certain reply bytes, still reads the sensor
 * through the native word read. Otherwise it defers to the parent's 30 93 command. Because
 * getCPUIndex is overridden with this class's own offset list, the parent's command carries the
 * index computed here rather than its own.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ipmi.IPMIMessage;
import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipTEMP_ME_NCT6776F extends ChipTEMP_ME_NCT7904D {

    private static Logger logger = LoggerFactory.getLogger(ChipTEMP_ME_NCT6776F.class);

    //NCT6776F cpu temperature offsets: 0x17 to 0x1D and 0xA8 to 0xAE
    private static final List<Short> CPU_OFFSET_LIST = Arrays.asList((short)0x17, (short)0x19, (short)0x1B, (short)0x1D,
            (short)0xA8, (short)0xAA, (short)0xAC, (short)0xAE);

    @Override
    protected int getTempReading(IMonitorItemObject aObj) throws ChipException {
        int reading = 0;
        if(isSupportIPMI()) {
            reading = getTempReadingByIPMI(aObj);
            // Only the low byte is kept, so an IPMI reading from either path ends up in 0..255.
            return reading & 0xFF;
        }

        return readFromNativeCode(aObj);
    }

    private int readFromNativeCode(IMonitorItemObject aObj) throws ChipException {

        // Reads two bytes from source 0. data[0] gives the sign bit and the upper seven bits, and
        // the top two bits of data[1] give the low bits of a 10-bit value.
        byte[] data = getWordRawReading((byte) 0, aObj.getBusType(),
                aObj.getSlave(), (byte) aObj.getOffset());

        // Since & binds looser than +, the mask applies to the whole sum. For example, 0x0A,0x40
        // gives v = (10<<2)+1 = 41, so the result is (100+41)&0xFF = 141. With the sign bit set,
        // 0xFF,0xC0 gives v = 508+3 = 511, so the result is (100-(512-511))&0xFF = 99.
        int reading = (data[0] & 0x80) == 0x80 ?
                100 + (-1 * (512 - (((data[0] & 0x7F) << 2) + ((data[1] & 0xFF) >> 6)))) & 0xFF :
                100 + (((data[0] & 0x7F) << 2) + ((data[1] & 0xFF) >> 6)) & 0xFF;

        if (logger.isDebugEnabled()) {
            logger.debug("Get ChipTEMP_ME_NCT6776F reading for {}: date={},{}; reading={}", aObj.getName(),
                    Integer.toHexString(data[0] & 0XFF), Integer.toHexString(data[1] & 0XFF), reading);
        }
        return reading;
    }

    @Override
    protected int getTempReadingByIPMI (IMonitorItemObject aObj) throws ChipException {
        //get hw info by oem cmd 30 21
        SsmIPMI ssmipmi = new SsmIPMI();
        IPMIMessage ipmiMessage = ssmipmi.sendOEMCommand("30 21");
        logger.debug("Get hw info by oem cmd 30 21: complete code={}, data={}",
                ipmiMessage.completionCode, ByteUtil.getHexStr(ipmiMessage.data));
        // The native path is used only when all of these hold: completion code 0, data[1] equal to
        // 0x06, data[0] equal to 0x34, 0x31 or 0x40, and bit 6 of data[3] clear. This check reads
        // the first four reply bytes.
        if (ipmiMessage.completionCode == 0 &&
                ipmiMessage.data[1] == 0x06 && (ipmiMessage.data[0] == 0x34 || ipmiMessage.data[0] == 0x31 || ipmiMessage.data[0] == 0x40) &&
                (ipmiMessage.data[3] & 0x40) == 0) {
                logger.debug("Get {} reading from native code in ipmi mode.", aObj.getName());
                return readFromNativeCode(aObj);
        }

        logger.debug("Get {} reading by 30 93 cmd.", aObj.getName());
        // The parent's 30 93 path calls the getCPUIndex override below, so it uses this class's
        // offset table.
        return super.getTempReadingByIPMI(aObj);
    }

    @Override
    protected int getCPUIndex(short aOffset) {
      // indexOf returns -1 for an offset that is not listed. For example, 0x19 gives 1 and 0xA8
      // gives 4.
      return CPU_OFFSET_LIST.indexOf(aOffset);
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        int reading = 0;
        try {
            reading = getTempReading(aObj);
        } catch (ChipException e) {
            // A failed read becomes 0. With thermal text on, 0 maps to NA. With it off, 0 is
            // returned as the reading.
            reading = 0;
        }

        if (!displayThermalText()) {
            return reading;
        }
        // The bands are: 60 gives LOW, 85 gives MEDIUM, 97 gives HIGH, and 98 or more gives
        // OVERHEAT, because the HIGH band uses a strict < 98.
        if (reading <= 0) {
            return ThermalTextEnum.NA.getIndex();
        } else if (reading <= 60) { //0-60C:Low
            return ThermalTextEnum.LOW.getIndex();
        } else if (reading > 60 && reading <= 85) { //60C-85C:Medium
            return ThermalTextEnum.MEDIUM.getIndex();
        } else if (reading > 85 && reading < 98) { //85C-98C: High
            return ThermalTextEnum.HIGH.getIndex();
        } else { //arisen above 98C:overheat
            return ThermalTextEnum.OVERHEAT.getIndex();
        }
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        // This is the same value at which getTemperatureReading starts reporting OVERHEAT.
        return 98;
    }
}
