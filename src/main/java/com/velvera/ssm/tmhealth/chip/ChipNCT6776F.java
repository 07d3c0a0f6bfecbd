/*
 * Specializes ChipW83627DHGP. Raw voltages are converted per voltage function, and fan counts are
 * read as 13-bit values (8 high bits plus 5 low bits) and turned into speed as 1,350,000 / count.
 * Temperatures on certain registers are decoded from a word-wide PECI reading. Whether an item
 * uses that PECI path is decided from its slave and offset and cached by item key in the inherited
 * cacheIsSupportThermalText map. getTemperatureReading uses that check to route between the PECI
 * decoder and the parent. Current and power queries throw ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;
import com.velvera.ssm.tmhealth.monitoritem.VoltageEnum;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChipNCT6776F extends ChipW83627DHGP{
    private static Logger logger = LoggerFactory.getLogger(ChipNCT6776F.class);
    /**
     * Maps the function string through VoltageEnum.parseString and applies that function's scale,
     * truncating toward zero; any unmatched function returns 0. For example, P12V with raw 100
     * gives 100 * 8 * 66.2 / 10 = 5296, and P5V with raw 100 gives 3200.
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        int cookedData = 0;
        switch(VoltageEnum.parseString(aVoltFunction)){
            case P12V:
                cookedData = (int)(aRawReading * 8.0 * 66.2/10);
                break;
            case P5V:
                cookedData = (int)(aRawReading * 8.0 * 40/10);
                break;
            case P33V:
                cookedData = (int)(aRawReading * 16.0);
                break;
            case VPP:
                cookedData = (int)(aRawReading * 25.02); 
                break;
            case VCCP:
                cookedData = aRawReading * 8;
                break;
            case VCCP_1D24:
                cookedData = (int)(aRawReading *  9.92);
                break;
            case N12V:
                {
                    double fact = 0.04132231404958678;
                    // The subtraction is done in int before the division by a double. For example,
                    // raw 200 gives (1600 - 2048) / 0.0413... + 2048, about -8793.6, which
                    // truncates to -8793.
                    cookedData = (int)((8 * aRawReading - 2048)/fact + 2048) ;
                }
                break;
            default:
                break;
        }
        return cookedData;
    }
    
    /**
     * True only for slave 4, offset 0x80 and a name containing "cpu" in any case. Lower-casing
     * with Locale.ENGLISH keeps locale-specific case rules from changing the match.
     */
    private boolean isVCORERegister(IMonitorItemObject aObj) {
        if ((aObj.getSlave() == 4) && (aObj.getOffset() == 0x80)) {
            String name = aObj.getName().toLowerCase(Locale.ENGLISH);
            return name.contains("cpu");
        } else {
            return false;
        }
    }
    
    /**
     * For the CPU register tested by isVCORERegister, a parent reading of exactly 2040 is reported
     * as 0, and the info line is logged on every such read whatever the value. Readings from other
     * registers pass through unchanged.
     */
    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        int reading = super.getVoltageReading(aObj);
        if(isVCORERegister(aObj)){
            logger.info("Get unexpect VCORE.");
            reading = (reading == 2040? 0 : reading);
        }
        return reading;
    }

    /**
     * NCT6776F does not have current monitor and throw exception when get data.
     */
    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have current monitor items.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have current monitor items.");
    }
    
    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have current monitor items.");
    }

    /**
     * NCT6776F does not have power monitor and throw exception when get data.
     */
    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have power monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("NCT6776F does not have power monitor items.");
    }
    
    /**
     * count = (high << 5) + (low & 0x1F). For example, high 0x10 and low 0x05 give 512 + 5 = 517,
     * and 1,350,000 / 517 truncates to 2611. A count of 0 returns 0, which also avoids dividing by
     * zero. A high byte of 0xFF with all five low bits set (count 8191) also returns 0.
     */
    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte[] rawreadingBytes = this.getFanReading(aObj.getBusType(),
                                                    aObj.getSlave(),
                                                    (byte) aObj.getOffset());
        int h = (rawreadingBytes[0] & 0xFF) << 5;
        int l = (rawreadingBytes[1] & 0xFF) & 0x1F;
        int count = h + l;
        logger.debug("Fan reading: HL={}:{}, count={}(h: {})",
                     new Object[] {Integer.toHexString(rawreadingBytes[0]),
                                   Integer.toHexString(rawreadingBytes[1]),
                                   count,
                                   Integer.toHexString(count)});
        return (count == 0) ? 0 :
            ((rawreadingBytes[0] == -1) & ((l == 0x1F))) ? 0 :
                (int)(1.35 * 1000 * 1000 / count);
    }

    /**
     * Reads aOffset and aOffset + 1 from bank 0 into elements 0 and 1. The byte cast makes offset
     * 0xFF wrap to 0x00 for the second read.
     */
    protected byte[] getFanReading(byte aBus, int aSlave, byte aOffset) throws ChipException{
        byte[] data = new byte[2];
        data[0] = getRawReading(0, aBus, aSlave, aOffset);
        data[1] = getRawReading(0, aBus, aSlave, (byte)(aOffset + 1));
        return data;
    }

    /**
     * 
     * @param  aObj
     * @return lowLimit   calculate low limit 
     * @throws ChipException
     */
    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        byte[] rawreadingBytes= this.getFanReading(aObj.getBusType(),(byte)aObj.getParaIndex2().getSlave(),(byte)aObj.getParaIndex2().getOffset());
        int h = (rawreadingBytes[0] & 0xFF) << 5;
        int l = (rawreadingBytes[1] & 0xFF) & 0x1F ;
        int count = h + l;
        logger.debug("Fan reading: HL={}:{}, count={}(h: {})",
                     new Object[] {Integer.toHexString(rawreadingBytes[0]),
                                   Integer.toHexString(rawreadingBytes[1]),
                                   count,
                                   Integer.toHexString(count)});
        return (count == 0) ? 0 : (int)(1.35 * 1000 * 1000 / count); 
    }
    
    /**
     * Read-modify-write: reads the register at the second parameter's offset, ORs in that
     * parameter's bit mask and writes the result back. Any ChipException from either step is
     * rethrown as a new ChipException with a fixed message.
     */
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        try {
            byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(),
                        aObj.getSlave(), (byte)aObj.getParaIndex2().getOffset());
            setRawReading(aObj.getBusType(), aObj.getSlave(), (byte)aObj.getParaIndex2().getOffset(),
                    (byte) (rawreading | aObj.getParaIndex2().getBitMask()));
        } catch (ChipException ex) {
            throw new ChipException("Reset switch fail.");
        }
    }

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        return 1;
    }

    /**
     * True for slave 0x04 with an offset from 0x09 to 0x18 inclusive.
     */
    protected boolean isTSIOfsset(IMonitorItemObject aObj){
        if(aObj.getSlave() != 0x04){
            return false;
        }else{
            return (aObj.getOffset() >= 0x09 && aObj.getOffset() <= 0x18);
        }
    }

    /**
     * True for slave 0x07 with an offset from 0x17 to 0x1E inclusive.
     */
    public boolean isRelativePECIRegister(IMonitorItemObject aObj){
        if(aObj.getSlave() != 0x07){
            return false;
        }else{
            return (aObj.getOffset() >= 0x17 && aObj.getOffset() <= 0x1E);
        }
    }

    /**
     * The first call for a key computes the answer from the two register-range checks and stores
     * it. Later calls return the stored answer, and nothing in this class clears it.
     */
    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        String key = aObj.getKey();
        if (cacheIsSupportThermalText.get(key) != null) {
            return cacheIsSupportThermalText.get(key).booleanValue();
        }
        if(isRelativePECIRegister(aObj) || isTSIOfsset(aObj)){
            cacheIsSupportThermalText.put(key, true);
            return true;
        }
        cacheIsSupportThermalText.put(key, false);
        return false;
    }

    private static final int TBASE = 100;

    /**
     * Builds a 9-bit signed value: bit 7 of data[0] is the sign, its low 7 bits are the upper
     * bits, and the top two bits of data[1] are the lowest bits. The & 0x03 drops the sign
     * extension left by >> 6. For example, {0xF8, 0x00} gives 480 - 512 = -32, so 68; {0x00, 0xC0}
     * gives 3, so 103.
     */
    private int calcPECITemperature(byte[] data){
        boolean isNegtive = ((data[0] & 0x80) == 0x80);
        int unsign_peci = ((data[0]&0x7F)<<2) + ((data[1] >> 6) & 0x03);
        int peci;
        if(isNegtive){
            peci = -1 * (512 - unsign_peci);
        }else{
            peci = unsign_peci; 
        }
        return TBASE + peci;
    }

    /**
     * A failed word read returns the NA index instead of throwing, whereas a high byte of 0x80 or
     * 0x81 throws. With thermal text off, the decoded temperature is returned as is. Otherwise the
     * bands are: NA for a result of 0 or less or a zero high byte; LOW up to 60; MEDIUM from 61 to
     * 85; HIGH from 86 to 97; and OVERHEAT from 98. For example, 68 maps to MEDIUM.
     */
    @Override
    protected int getThermalTextValue(IMonitorItemObject aObj) throws ChipException {
        byte[] data = null;
        try{
            data = getWordRawReading(0, aObj.getBusType(), aObj.getSlave(), (byte)aObj.getOffset());
        }catch(ChipException e){
            return ThermalTextEnum.NA.getIndex();
        }
        if(logger.isDebugEnabled()){
            logger.debug("Get word raw reading: data[0]={}, data[1]={}", Integer.toHexString(data[0]), Integer.toHexString(data[1]));
        }
        if((data[0] == (byte) 0x80) || (data[0] == (byte)0x81)){
            throw new ChipException("Get PCEI Temperature failure: offset=" + Integer.toHexString(aObj.getOffset()) + " bank=" + Integer.toHexString(aObj.getSlave()));
        }
        int reading =  calcPECITemperature(data);
        logger.debug("Temperature = {}", reading);
        if(!displayThermalText()){
            return reading;
        }
        if(reading <= 0 || data[0] == 0){
            return ThermalTextEnum.NA.getIndex(); 
        }else if(reading <= 60){
            return ThermalTextEnum.LOW.getIndex();
        }else if(reading > 60 && reading <= 85){
            return ThermalTextEnum.MEDIUM.getIndex();
        }else if(reading > 85 && reading < 98){
            return ThermalTextEnum.HIGH.getIndex();
        }else{
            return ThermalTextEnum.OVERHEAT.getIndex();
        }
    }

    /**
     * The fixed 98 for PECI-relative registers matches the point at which getThermalTextValue
     * reports OVERHEAT.
     */
    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        if (isRelativePECIRegister(aObj)) {
            return 98;
        } else {
            return super.getTemperatureHighLimit(aObj);
        }
    }

    /**
     * Intrusion switches and every offset other than 0x42 use the parent's reading unchanged. For
     * offset 0x42, the status bit is set through resetSwitch before reading, and any result other
     * than 2 is reported as 2.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        if (aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU) {
            return super.getSwitchReading(aObj);
        }

        // Clear the status bit first, then report the inverted reading.
        if (aObj.getOffset() == 0x42) {
            resetSwitch(aObj);
            int reading = super.getSwitchReading(aObj);
            return (reading == 2 ? 0 : 2);
        }

        return super.getSwitchReading(aObj);
    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        if (isSupportThermalText(aObj)) {
            return getThermalTextValue(aObj);
        } else {
            return super.getTemperatureReading(aObj);
        }
    }
}
