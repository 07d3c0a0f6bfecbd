/*
 * Contract for one motherboard's parsed configuration. It holds the name, system, description, bus
 * type, and index and data registers. It also holds the GPIO settings and several chip codes, plus
 * ordered lists of monitor items and parameters that can also be found by key. setAttribute takes
 * one raw config line, so an implementation can be filled one line at a time as a parser reads the
 * section.
 */
package com.velvera.ssm.tmhealth.config;

import java.util.List;

public interface IMotherboardConfig {
    /**
     * Receives one raw line of the board's section; which attribute it sets is decided by the
     * implementation.
     */
    void setAttribute(String aLine);
    void setName(String aName);
    boolean getI2CConnector();
    short getBusType();
    int getDataReg();
    String getDescription();
    void setDescription(String aDesc);
    int getIndexReg();
    String getName();
    List<IMonitorItemConfig> getMonitorItems();
    IMonitorItemConfig getMonitorItem(String aKey);
    void addParameter(IParameterConfig aParameter);
    List<IParameterConfig> getParameters();
    IParameterConfig getParameter(String aKey);
    void setI2CConnector(boolean aI2CConnector);
    String getSystem();
    void setSystem(String aSystem);
    boolean isSupportDDR3DIMM();
    void setCoreTempChipCode(int aCoreTempChipCode);
    int getCoreTempChipCode();
    int getThermalGuideChipType();
    void setThermalGuideChipType(int aThermalGuideChipType);
    int getW83793GTempLevelType();
    void setW83793GTempLevelType(int aTempLevelType);
    String getGpio();
    void setGpio(String aGpio);
    byte getHighGpio();
    byte getLowGpio();
    void setBusType(short aType);
    void setDataReg(int aDataReg);
    void setIndexReg(int aIndexReg);
    void addMonitorItem(IMonitorItemConfig aMonitorItems);
}
