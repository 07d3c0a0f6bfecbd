/*
 * Defines the contract for a hardware monitoring chip: per-item readings and limits for fans,
 * voltages, temperatures, switches, current and power. Each is looked up through an
 * IMonitorItemObject and can fail with ChipException. Chip-wide settings (the core thermal chip
 * code, the thermal guide chip type and the unrestricted-fan flag) are getter and setter pairs
 * that implementations keep between calls. Only diagnostic has a body here, so an implementing
 * class must supply every other member.
 */
package com.velvera.ssm.tmhealth.chip;

import com.velvera.ssm.common.Result;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;

public interface INativeChip {
    /**
     * Bus type codes: apart from IPMI, which is zero, each is a distinct single bit (1, 2, 4, 8).
     */
    byte BUS_TYPE_IPMI = 0x00;
    byte BUS_TYPE_SMBUS = 0x01;
    byte BUS_TYPE_ISAIO = 0x02;
    byte BUS_TYPE_IOPORT = 0x04;
    byte BUS_TYPE_SMBUS_OEM = 0x08;
    
    /**
     * Get the name of the chip.
     */
    public String getChipName();
    
    /**
     * The value after reading and divisor.
     */
    int getFanReading(IMonitorItemObject aObj) throws ChipException;
    
    int getFanLowLimit(IMonitorItemObject aObj) throws ChipException;
    
    int getFanDivisor(IMonitorItemObject aObj) throws ChipException;
    
    int getVoltageReading(IMonitorItemObject aObj) throws ChipException;
    
    int getVoltageHighLimit(IMonitorItemObject aObj) throws ChipException;
    
    int getVoltageLowLimit(IMonitorItemObject aObj) throws ChipException;
    
    int getTemperatureReading(IMonitorItemObject aObj) throws ChipException;
    
    int getTemperatureHighLimit(IMonitorItemObject aObj) throws ChipException;

    boolean isSupportThermalText(IMonitorItemObject aObj) throws ChipException;
    
    int getSwitchReading(IMonitorItemObject aObj) throws ChipException;
    
    /**
     * Takes the same item as getSwitchReading and returns nothing, so a failed reset shows up only
     * as a ChipException.
     */
    void resetSwitch(IMonitorItemObject aObj) throws ChipException;

    int getCurrentReading(IMonitorItemObject aObj) throws ChipException;

    int getCurrentHighLimit(IMonitorItemObject aObj) throws ChipException;

    int getCurrentLowLimit(IMonitorItemObject aObj) throws ChipException;

    int getPowerReading(IMonitorItemObject aObj) throws ChipException;

    int getPowerHighLimit(IMonitorItemObject aObj) throws ChipException;

    int getPowerLowLimit(IMonitorItemObject aObj) throws ChipException;
    /**
     * @return The byte address of this chip.
     */
    byte getChipSlave() throws ChipException;

    /**
     * @return Code of the core thermal chip.
     */
    int getCoreTempChipCode();

    void setCoreTempChipCode(int aTempChipCode);

    /**
     * @return Type of the thermal guide chip.
     */
    int getThermalGuideChipType();
    
    void setThermalGuideChipType(int aGuideChipType);

    boolean displayThermalText();
    
    boolean isUnrestrictedFan();
    
    void setUnrestrictedFan(boolean enabled);

    /**
     * The default reports success with an empty exception array, so a chip that does not override
     * it always passes.
     */
    default Result diagnostic(IMonitorItemObject aObj) {
        return new Result(true, new Exception[0]);
    }
}
