/*
 * Readers return ItemBean lists in several ways: all at once, optionally with the PWS items;
 * filtered by a type string; or split by sensor kind, with getPowerItems grouping its items as a
 * list of lists. saveAllMonitorItems takes edited beans back, and reset2DefaultLimit takes no
 * arguments. isErrorFlag and dumpExceptions report what went wrong.
 */
package com.velvera.ssm.dao.health;

import com.velvera.ssm.dao.health.vo.ItemBean;

import java.util.List;

/**
 * Monitor-item DAO: the sensors of the health model as ItemBeans, and their saved limits and
 * monitor flags.
 */
public interface IMonitorItem {
    List<ItemBean> getAllMonitorItems();
    List<ItemBean> getAllMonitorItems(boolean isContainPWS);
    List<ItemBean> getMonitorItemsForCheck(String aType);
    List<ItemBean> getMonitorItems(String aType, boolean aIsContainPWS);
    List<ItemBean> getFanItems();
    List<ItemBean> getTemperatureItems();
    List<ItemBean> getVoltageItems();
    List<ItemBean> getSwitchItems();
    List<List<ItemBean>> getPowerItems();
    boolean isErrorFlag();
    List<Exception> dumpExceptions();
    void reset();
    void saveAllMonitorItems(List<ItemBean> aItems);
    void reset2DefaultLimit();
    String getPSModelName();
    String getPSModelRevision(byte slave);
    String getPSModelType();
    String getSBName(byte slave);
    String getSBRevision(byte slave);
    ItemBean getMonitorItem(String aType, int aIndex);
    /**
     * A variant of the single-item lookup that also takes high and low limits as nullable Double
     * values.
     */
    ItemBean getMonitorItem(String aType, int aIndex, Double aHigh, Double aLow);
}
