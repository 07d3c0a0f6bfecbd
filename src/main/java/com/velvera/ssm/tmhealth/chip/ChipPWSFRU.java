/*
 * Reads fan speed, temperature and a failure switch from single raw bytes of a power-supply device
 * through bus helpers inherited from AbstractChipPower. The fan value is converted with a fixed
 * formula that ignores the divisor. A failed switch read is mapped to a status code instead of
 * being propagated. Voltage, current and power queries throw ChipException, as does resetSwitch.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public class ChipPWSFRU extends AbstractChipPower {

    public final byte[] FAN_READ_INDEX = {0x0A, 0x0B, 0x10, 0x11};
    public final byte[] FAN_LOW_INDEX = {0x0E, 0x0F, 0x12, 0x13};
    public final byte[] TEMP_READ_INDEX = {0x09};
    public final byte[] TEMP_HIGH_INDEX = {0x0D};
    public final byte[] SWITCH_READ_INDEX = {0x0C};
    public final byte[] SWITCH_READ_BITMASK = {0x01};

    @Override
    public int getFanDivisor(IMonitorItemObject aObj) throws ChipException {
        // The divisor is fixed at 1, and getCookedFanReading ignores its divisor argument anyway.
        return 1;
    }

    @Override
    public int getFanReading(IMonitorItemObject aObj) throws ChipException {
        byte rawByte = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
        // 0xFF is treated as no reading
        int rawreading = (rawByte == (byte) 0xFF ? -1 : (rawByte & 0xFF));
        // Both the 0xFF marker (mapped to -1) and a raw 0 return 0, so only raw values 1..254
        // reach the conversion.
        if (rawreading <= 0) {
            return 0;
        }
        // For example, raw 10 gives 10 * 30 / 0.262 = 1145.03, which is truncated to 1145.
        return getCookedFanReading(rawreading, getFanDivisor(aObj));

    }

    @Override
    public int getTemperatureReading(IMonitorItemObject aObj) throws ChipException {
        byte raw = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());

        // This decodes the byte as two's complement: raw 0xF6 gives -(128 - 118) = -10, and raw
        // 0x2D gives 45.
        int temperature = (raw & 0x80) == 0x80 ? -1 * (0x80 - (raw & 0x7F)) : (int) raw;
        // a raw 0xFF (-1) is reported as 0
        if (temperature == -1) {
            temperature = 0;
        }
        return temperature;
    }

    @Override
    protected int getCookedFanReading(int aRawReading, int aDivisor) throws ChipException {
        // The divisor argument is unused; the speed is the raw count times 30 divided by 0.262,
        // truncated toward zero.
        return (int) (aRawReading * 30.0 / 0.262);
    }

    @Override
    public int getSwitchReading(IMonitorItemObject aObj) throws ChipException {
        try {
            byte rawreading = getRawReading(aObj.getSource(), aObj.getBusType(), aObj.getSlave(), (byte) aObj.getOffset());
            // Bit 0 set maps to 0 and bit 0 clear maps to 2; the other bits are ignored.
            return (rawreading & 0x01) == 0x01 ? 0 : 2;

        } catch (ChipException e) {
            // A failed bus read is reported as status 1 instead of an exception, so callers get a
            // third state distinct from both bit values.
            return 1;
        }
    }

    @Override
    public void resetSwitch(IMonitorItemObject aObj) throws ChipException {
        // The failure status cannot be cleared through this chip, so any reset request throws.
        throw new ChipException("Can not reset Power Supply Failure status");
    }

    @Override
    public int getVoltageReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have voltage monitor items.");
    }

    @Override
    public int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have voltage monitor items.");

    }

    @Override
    public int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have voltage monitor items.");

    }

    @Override
    protected int getCookedVoltagegReading(String aVoltFunction, int aRawReading) {
        return 0;
    }

    @Override
    public int getCurrentReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have current monitor items.");
    }

    @Override
    public int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have current monitor items.");
    }

    @Override
    public int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have current monitor items.");
    }

    @Override
    public int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have power monitor items.");
    }

    @Override
    public int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have power monitor items.");
    }

    @Override
    public int getPowerReading(IMonitorItemObject aObj) throws ChipException {
        throw new ChipException("PWSFRU does not have power monitor items.");
    }
}
