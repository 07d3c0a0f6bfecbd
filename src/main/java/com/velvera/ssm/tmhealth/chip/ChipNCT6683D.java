/*
 * Adapts the generic health-chip readings to this chip. Chassis intrusion is read and cleared
 * through a GPIO logical device. Fan speed and its low limit are built from two consecutive byte
 * registers, high byte first, and voltage applies a fixed scale to the raw value. The CPU
 * temperature high limit gets a fixed value in one case. Voltage limits and readings go straight
 * to the parent, while current, power and string-keyed voltage conversion throw RuntimeException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.ByteUtil;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

public class ChipNCT6683D extends ChipGenericHealth{
    /**
     * Handles only chassis-intrusion switches; any other switch function throws ChipException. The
     * item's slave and offset are narrowed to bytes and used as the GPIO address. The result is 2
     * only when the masked reading is exactly 0x80. For example, reading 0xC0 with mask 0x80 gives
     * 0x80 and returns 2, while the same reading with mask 0xC0 gives 0xC0 and returns 0.
     */
    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        // Intrusion sensor
        if(aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU){
            ChipGPIO logicDevice = new ChipGPIO();
            int reading = logicDevice.getReadingFromGPIO((byte)aObj.getSlave(), (byte)aObj.getOffset());
            if(logger.isDebugEnabled()){

                logger.debug("reading={}, bitmask={}, result={}",
                            new Object[]{ByteUtil.getHexStr((byte)reading),
                                         ByteUtil.getHexStr(aObj.getParaIndex1().getBitMask()),
                                         (byte)(reading & aObj.getParaIndex1().getBitMask())});
            }
            // Both sides are cast to byte, so only the low 8 bits are compared. Without the cast
            // on the right, the left value (byte)0x80, which is -128, would be compared with int
            // 128 and never match.
            if((byte)(reading & aObj.getParaIndex1().getBitMask()) == (byte)0x80){

                return 2;
            }
            return 0;
        }else{
            throw new ChipException("Not support power_fail on " + getChipName());
        }
    }

    /**
     * Reads the item's offset as the high byte and offset + 1 as the low byte, both from bank 0,
     * and masks each to 0..255 before joining them. For example, high 0x05 and low 0x20 give
     * 0x0520 = 1312. The result lies in 0..65535 and is returned without further scaling.
     */
    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte high = getRawReading(0,
                                  aObj.getBusType(),
                                  aObj.getSlave(),
                                  (byte) aObj.getOffset());
        byte low = getRawReading(0,
                                 aObj.getBusType(),
                                 aObj.getSlave(),
                                (byte) (aObj.getOffset() + 1));
        logger.debug("busType={}, slave={}, offset={}, low={}, high={}",
                     new Object[]{ByteUtil.getHexStr(aObj.getBusType()),
                                  ByteUtil.getHexStr((byte)aObj.getSlave()),
                                  ByteUtil.getHexStr((byte)aObj.getOffset()),
                                  ByteUtil.getHexStr(high),
                                  ByteUtil.getHexStr(low)
                                 });
        return ((high & 0xff) << 8) + (low & 0xff);
    }

    /**
     * Uses the same high/low pairing as getFanReading, but the slave and offset come from the
     * second parameter object while the bus type stays the item's own.
     */
    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject  lowLimitParaObject=aObj.getParaIndex2();
        byte high = getRawReading(0,
                                  aObj.getBusType(),
                                  lowLimitParaObject.getSlave(),
                                  (byte) lowLimitParaObject.getOffset());
        byte low = getRawReading(0,
                                  aObj.getBusType(),
                                  lowLimitParaObject.getSlave(),
                                 (byte) (lowLimitParaObject.getOffset() + 1));
        return ((high & 0xff) << 8) + (low & 0xff);
    }

    @Override
    public boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException {
        return false;
    }

    /**
     * Returns a fixed 98 only when the first parameter's slave is 0xff and the component name
     * contains the upper-case text "CPU" (the match is case-sensitive); every other item uses the
     * parent's limit.
     */
    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        IParameterObject highLimitParaObject=aObj.getParaIndex1();
        if (highLimitParaObject.getSlave() == 0xff && aObj.getComponentName().contains("CPU"))
            return 98;
        else
            return super.getTemperatureHighLimit(aObj);
    }
    
    /**
     * Scales the raw value by the factor, by 1000 and by 0.016, then truncates toward zero. For
     * example, raw 100 with factor 1.0 gives 100 * 1000 * 0.016 = 1600.
     */
    @Override
    protected int getCookedVoltagegReading(double aFactor, int aRawReading) {
        return (int)((double)aRawReading * aFactor * 1000 * 0.016);
    }
    
    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        return super.getVoltageHighLimit(aObj);
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        return super.getVoltageLowLimit(aObj);
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        return super.getVoltageReading(aObj);
    }
    
    /**
     * Writes 1 to the same GPIO slave and offset that getSwitchReading reads; any non-intrusion
     * switch throws ChipException.
     */
    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        // Intrusion sensor
        if (aObj.getSwitchFunc() == SwitchFunc.CHASSIS_INTRU) {
            ChipGPIO logicDevice = new ChipGPIO();
            logicDevice.setReadingToGPIO((byte) aObj.getSlave(), (byte) aObj.getOffset(),
                    (byte) 1);
        } else {
            throw new ChipException("Not support PWS_FAIL on " + getChipName());
        }
    }
    
    /**
     * This and the current and power methods below throw unchecked RuntimeException rather than
     * ChipException, so callers that catch only ChipException will not stop them.
     */
    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        throw new RuntimeException("Not support on " + getChipName());
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }
    
    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }
    
    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }
    
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new RuntimeException("Not support on " + getChipName());
    }
    
    /**
     * A divisor of 1 leaves the raw fan value from getFanReading unchanged by any divisor step.
     */
    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        return 1;
    }
}
