/*
 * Reads current values and a current high limit from single raw register bytes through helpers
 * inherited from ChipGenericHealth, and scales them to milliamperes. getCurrentReading reads the
 * item's own slave and offset, while getCurrentHighLimit reads the location given by the item's
 * first parameter object. Both mask the signed byte to 0..255 and pass it to
 * getCookedCurrentReading, which picks a divisor from the item's current function string. The low
 * current limit is a constant 0, and every fan, voltage, power, temperature and switch method
 * throws ChipException.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.monitoritem.CurrentEnum;

public class ChipPWSCWPSMI extends ChipGenericHealth {

    public final byte[] CURRENT_READ_INDEX = {0x14, 0x15, 0x3E, 0x47};
    public final byte[] CURRENT_HIGH_INDEX = {(byte) 0xFE, (byte) 0xFF, 0x1A, 0x23};

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        byte rawreading = 0;
        // The int offset is cast to byte, so only its low 8 bits select the register; the same
        // narrowed value is what the debug line logs.
        rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        logger.debug("Get Current Reading={}, source={}, bus={}, slave={}, offset={}",
                new Object[]{rawreading, aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset()});
        // Masking with 0xFF turns the signed byte into 0..255 before scaling; for example, raw
        // 0xC8 is -56 as a byte but 200 after masking, which is 25000 under D8.
        return getCookedCurrentReading(aObj.getCurrentFunc(), rawreading & 0xFF);
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        byte rawhigh = 0;
        // The threshold location comes from the item's first parameter object rather than its own
        // slave and offset, which is why the debug line logs the slave and offset of that object.
        IParameterObject paraObj = aObj.getParaIndex1();
        rawhigh = getThresholdRawReading(aObj, paraObj);
        logger.debug("getCurrentHighLimit={}, source={}, bus={}, slave={}, offset={}",
                new Object[]{rawhigh, aObj.getSource(), aObj.getBusType(), paraObj.getSlave(), paraObj.getOffset()});
        // The limit is scaled with the same current function as the reading, so both come out in
        // the same unit and can be compared directly.
        return getCookedCurrentReading(aObj.getCurrentFunc(), rawhigh & 0xFF);

    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        // This chip exposes no low current threshold, so 0 is returned without touching the bus.
        return 0;
    }

    // Converts the raw value to milliamperes using the divisor named by the current function.
    protected int getCookedCurrentReading(String aCurrentFunction, int aRawReading) {
        int cookedData = 0;
        // The result is the raw value times 1000 divided by the selected divisor, truncated by the
        // int cast; for example, raw 100 under D32 gives 3125, and raw 3 under D16 gives 187.5,
        // which becomes 187.
        switch (CurrentEnum.parseString(aCurrentFunction)) {
            case D32:
                cookedData = (int) (aRawReading * 1000.0 / 32.0);
                break;
            case D16:
                cookedData = (int) (aRawReading * 1000.0 / 16.0);
                break;
            case D8:
                cookedData = (int) (aRawReading * 1000.0 / 8.0);
                break;
            case D4:
                cookedData = (int) (aRawReading * 1000.0 / 4.0);
                break;
            case D2:
                cookedData = (int) (aRawReading * 1000.0 / 2.0);
                break;
            case D1:
                cookedData = (int) (aRawReading * 1000.0 / 1.0);
                break;
            // A function that matches none of the six cases is logged, and cookedData keeps its
            // initial 0, so callers get 0 mA rather than an exception.
            default:
                logger.error("Unknown category of current: {}", aCurrentFunction);
                break;
        }
        return cookedData;
    }
    
    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        // Every fan, voltage, power, temperature and switch query below throws, so callers must
        // not route those item kinds to this chip.
        throw new ChipException("PWSCWPSMI does not have fan monitor items.");
    }
    
    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have fan monitor items.");
    }
    
    @Override
    public int getFanLowLimit(IMonitorItemObject aObj) throws ChipException{
        throw new ChipException("PWSCWPSMI does not have fan monitor items.");
    }
    
    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have voltage monitor items.");
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have voltage monitor items.");
    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have voltage monitor items.");
    }
    
    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have power monitor items.");
    }
    
    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have temperature monitor items.");
    }

    @Override
    public int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have temperature monitor items.");
    }

    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have switch monitor items.");
    }

    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSCWPSMI does not have switch monitor items.");
    }

    @Override
    protected int getCookedVoltagegReading(String voltFunction, int rawReading) {
        return 0;
    }
}
