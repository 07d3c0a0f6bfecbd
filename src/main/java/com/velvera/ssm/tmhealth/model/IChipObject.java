/*
 * Contract for one sensor chip in the health model. It holds the native chip handle and typed
 * lists of fan, current, switch, temperature, voltage and power items, each addable and findable
 * by key. The same items can also be handled generically as IMonitorItemObject entries, which can
 * be added and removed. getAllItems returns every item as an IMonitorItemOperator, whatever its
 * type. Each chip also reports its own key and the motherboard object it belongs to.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.IPowerObject;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;
import java.util.List;

public interface IChipObject {
    /**
     * Only this getter declares ChipException; the setter just takes a chip.
     */
    INativeChip getInternalChip() throws ChipException;
    void setInternalChip(INativeChip aChip);
    List<IFanObject> getFans();
    IFanObject getFan(String aKey);
    void addFan(IFanObject aFan);
    List<ICurrentObject> getCurrents();
    ICurrentObject getCurrent(String aKey);
    void addCurrent(ICurrentObject aCurrent);
    List<ISwitchObject> getSwitches();
    ISwitchObject getSwitch(String aKey);
    void addSwitch(ISwitchObject aSwitch);
    List<ITemperatureObject> getTemperatures();
    ITemperatureObject getTemperature(String aKey);
    void addTemperature(ITemperatureObject aTemperature);
    List<IVoltageObject> getVoltages();
    IVoltageObject getVoltage(String aKey);
    void addVoltage(IVoltageObject aVoltage);
    List<IPowerObject> getPowers();
    IPowerObject getPower(String aKey);
    void addPower(IPowerObject aPower);
    String getKey();
    List<IMonitorItemOperator> getAllItems();
    void addMonitorItem(IMonitorItemObject aObj);
    List<IMonitorItemObject> getMonitorItems();
    IMotherboardObject getMotherboardObject();
    boolean removeMonitorItem(IMonitorItemObject aObj);
}
