/*
 * Turns the monitor item operators of an IModelObj into ItemBean lists, filtered by sensor type
 * and by whether non-builtin sensors are wanted, and writes edited limits back. The read paths
 * fetch the full operator list from the model and filter it; power supply and battery items are
 * instead grouped by an index digit taken from each sensor name. The write paths change the item
 * objects in place and then call saveToSuperD(true) once. setModelObj must be called first: most
 * methods return empty results without a model, but the power supply and board getters dereference
 * it directly.
 */
package com.velvera.ssm.dao.health.internal;

import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.dao.health.IMonitorItem;
import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.exception.UnhandledException;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorItemImp implements IMonitorItem {

  private static Logger logger = LoggerFactory.getLogger(MonitorItemImp.class);

  /**
   * Injected through setModelObj; every query re-reads the model's item list, so nothing is cached
   * here.
   */
  private IModelObj modelObj;

  public IModelObj getModelObj() {
    return modelObj;
  }

  public void setModelObj(IModelObj modelObj) {
    this.modelObj = modelObj;
  }

  /**
   * Unfiltered: every operator becomes a bean, builtin or not.
   */
  public List<ItemBean> getAllMonitorItems() {
    ArrayList<ItemBean> items = new ArrayList<>();

    if (null == modelObj) {
      return items;
    }

    List<IMonitorItemOperator> oItems = getModelObj().getAllMonitorItems();
    logger.debug("All monitored item num: {}", oItems.size());
    for (IMonitorItemOperator item : oItems) {
      items.add(ItemBeanUtil.newItemBean(item));
    }

    return items;
  }

  /**
   * true returns every item; false keeps only items whose isBuiltinSensor is true.
   */
  public List<ItemBean> getAllMonitorItems(boolean isContainPWS) {
    ArrayList<ItemBean> items = new ArrayList<>();

    if (null == modelObj) {
      return items;
    }

    if (isContainPWS) {
      return getAllMonitorItems();
    }

    List<IMonitorItemOperator> oItems = getModelObj().getAllMonitorItems();
    for (IMonitorItemOperator item : oItems) {
      IMonitorItemObject itemObject = item.getMonitorItemObject();
      if (logger.isDebugEnabled()) {
        logger.debug("{} source={}, isBuiltin={}, isPS={}, isBBP={}",
            itemObject.getName(), itemObject.getSource(),
            itemObject.isBuiltinSensor(), itemObject.isPSSensor(),
            itemObject.isSBSensor());
      }
      if (itemObject.isBuiltinSensor()) {
        items.add(ItemBeanUtil.newItemBean(item));
      }
    }

    return items;
  }

  /**
   * Each character of typeArgs is parsed as its own type. An 'a' anywhere short-circuits to a
   * single-element ALL list, even if other characters are invalid; otherwise any character that
   * parses to Unknown throws UnhandledException. A repeated character is added once, in first-seen
   * order. An empty string yields an empty list, which makes the callers return nothing.
   */
  private static List<MonitorItemOperatorEnum> parseMonitoredItemTypes(
      String typeArgs) {
    List<MonitorItemOperatorEnum> typeEnumList = new ArrayList<>();
    if (typeArgs.contains("a")) {
      typeEnumList.add(MonitorItemOperatorEnum.ALL);
      return typeEnumList;
    }
    for (char type : typeArgs.toCharArray()) {
      MonitorItemOperatorEnum typeEnum = MonitorItemOperatorEnum
          .parseString(String.valueOf(type));
      // Handle unknown config type.
      if (MonitorItemOperatorEnum.Unknown.equals(typeEnum)) {
        throw new UnhandledException("Invalid argument: " + type);
      }
      // Avoid duplicate adding
      if (typeEnumList.indexOf(typeEnum) < 0) {
        typeEnumList.add(typeEnum);
      }
    }
    return typeEnumList;
  }

  public List<ItemBean> getMonitorItemsForCheck(String aType) {
    List<MonitorItemOperatorEnum> typeEnumList = parseMonitoredItemTypes(
        aType);
    // SWITCH or ALL turns on non-builtin sensors; otherwise only builtin ones are checked.
    boolean isContainPWS = (typeEnumList
        .indexOf(MonitorItemOperatorEnum.SWITCH) != -1)
        || (typeEnumList.indexOf(MonitorItemOperatorEnum.ALL) != -1);
    return getMonitorItems(aType, isContainPWS);
  }

  public List<ItemBean> getMonitorItems(String aType, boolean aIsContainPWS) {
    ArrayList<ItemBean> items = new ArrayList<>();

    List<MonitorItemOperatorEnum> typeEnumList = parseMonitoredItemTypes(
        aType);
    // get them one by one.
    for (MonitorItemOperatorEnum typeEnum : typeEnumList) {
      items.addAll(getMonitorItems(typeEnum, aIsContainPWS));
    }

    return items;
  }

  /**
   * Shared filter for the typed lookups: ALL matches every operator, while any other type must
   * equal operator.getType(); non-builtin sensors pass only when aIsContainPWS is true. aHigh and
   * aLow go to ItemBeanUtil.newItemBean unchanged and are null when called from the
   * three-argument-free overload below.
   */
  private List<ItemBean> getMonitorItems(MonitorItemOperatorEnum type,
      Double aHigh, Double aLow, boolean aIsContainPWS) {
    ArrayList<ItemBean> items = new ArrayList<>();
    logger.debug("Get monitored item for type={}, containPWS={}",
        type.getName(), aIsContainPWS);
    if (null == modelObj) {
      return items;
    }

    List<IMonitorItemOperator> operators = getModelObj()
        .getAllMonitorItems();
    for (IMonitorItemOperator operator : operators) {
      IMonitorItemObject monitorItemObj = operator.getMonitorItemObject();

      if ((!MonitorItemOperatorEnum.ALL.equals(type))
          && (!operator.getType().equals(type))) {
        logger.debug("Skip {} for differnt sensor type.",
            monitorItemObj.getName());
        continue;
      }

      if ((!aIsContainPWS) && (!monitorItemObj.isBuiltinSensor())) {
        logger.debug("Skip {} for it's not builtin sensor.",
            monitorItemObj.getName());
        continue;
      }

      logger.debug("Get expect item {}, source={}",
          monitorItemObj.getName(), monitorItemObj.getSource());
      ItemBean ib = ItemBeanUtil.newItemBean(operator, aHigh, aLow);
      items.add(ib);
    }
    return items;
  }

  private List<ItemBean> getMonitorItems(MonitorItemOperatorEnum type,
      boolean aIsContainPWS) {
    return getMonitorItems(type, null, null, aIsContainPWS);
  }

  /**
   * Builtin only, so the per-type getters below never include non-builtin sensors.
   */
  private List<ItemBean> getBuiltinMonitorItems(MonitorItemOperatorEnum type) {
    return getMonitorItems(type, false);
  }

  /**
   * Groups source 1 items by the digit read from their name, sorts the groups by that digit, then
   * appends the source 2 groups after them. Example: index digits 2, 1, 2 give [group 1, group 2]
   * followed by the battery groups, with each group keeping the operators' order. A name too
   * short, or a non-digit at that position, throws from substring or Integer.parseInt.
   */
  private List<List<ItemBean>> getPowerMonitorItems() {
    Map<Integer, List<ItemBean>> pws_indexMap = new HashMap<>();
    List<List<ItemBean>> list = new ArrayList<>();

    if (null == modelObj) {
      return list;
    }

    List<IMonitorItemOperator> operators = getModelObj().getAllMonitorItems();
    for (IMonitorItemOperator operator : operators) {
      IMonitorItemObject obj = operator.getMonitorItemObject();
      if (obj.getSource() == 1) {
        String name = obj.getName();
        // The supply index is the third character of the sensor name.
        String indexStr = name.substring(2, 3);
        logger.debug("power name={} with index={}", name, indexStr);

        int index = Integer.parseInt(indexStr);

        ItemBean item = ItemBeanUtil.newItemBean(operator);
        if (!pws_indexMap.containsKey(index)) {
          pws_indexMap.put(index, new ArrayList<ItemBean>());
        }
        pws_indexMap.get(index).add(item);
      }
    }

    List<Integer> indexList = new ArrayList<>();
    indexList.addAll(pws_indexMap.keySet());
    // HashMap order is not defined, so the keys are sorted to make the outer list ascend by index.
    Collections.sort(indexList);

    for (int index : indexList) {
      list.add(pws_indexMap.get(index));
    }

    // Appends to list in place; the returned value is the same list and is not needed here.
    getSmartBatteryItem(operators, list);

    return list;
  }

  /**
   * Same grouping as the source 1 pass, but for source 2 items and with the digit one position
   * later; groups are appended after whatever the caller's list already holds.
   */
  private List<List<ItemBean>> getSmartBatteryItem(
      List<IMonitorItemOperator> operators, List<List<ItemBean>> list) {
    Map<Integer, List<ItemBean>> pws_indexMap = new HashMap<>();
    for (IMonitorItemOperator operator : operators) {
      IMonitorItemObject obj = operator.getMonitorItemObject();
      if (obj.getSource() == 2) {
        String name = obj.getName();
        // The battery index is the fourth character of the sensor name.
        String indexStr = name.substring(3, 4);
        logger.debug("bbp name={} with index={}", name, indexStr);

        int index = Integer.parseInt(indexStr);

        ItemBean item = ItemBeanUtil.newItemBean(operator);
        if (!pws_indexMap.containsKey(index)) {
          pws_indexMap.put(index, new ArrayList<ItemBean>());
        }
        pws_indexMap.get(index).add(item);
      }
    }

    List<Integer> indexList = new ArrayList<>();
    indexList.addAll(pws_indexMap.keySet());
    Collections.sort(indexList);

    for (int index : indexList) {
      logger.debug("battery pws_indexMap size={} for index={}",
          pws_indexMap.get(index).size(), index);
      list.add(pws_indexMap.get(index));
    }

    return list;
  }

  public List<ItemBean> getFanItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.FAN);
  }

  public List<ItemBean> getTemperatureItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.TEMP);
  }

  public List<ItemBean> getVoltageItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.VOLTAGE);
  }

  public List<ItemBean> getSwitchItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.SWITCH);
  }

  public List<ItemBean> getCurrentItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.CURRENT);
  }

  public List<ItemBean> getWattItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.POWER);
  }

  public List<ItemBean> getUnknownItems() {
    return getBuiltinMonitorItems(MonitorItemOperatorEnum.Unknown);
  }

  public List<List<ItemBean>> getPowerItems() {
    return getPowerMonitorItems();
  }

  public void redetect() {
    if (null != modelObj) {
      getModelObj().redetect();
    }
  }

  public void reset() {
    if (null != modelObj) {
      getModelObj().reset();
    }
  }

  /**
   * Without a model these report no error and a fresh empty list.
   */
  public boolean isErrorFlag() {
    if (null != modelObj) {
      return getModelObj().isErrorFlag();
    }
    return false;
  }

  public List<Exception> dumpExceptions() {
    if (null != modelObj) {
      return getModelObj().dumpExceptions();
    }
    return new ArrayList<>();
  }

  /**
   * Matches each bean to its operator by key; beans with no operator are logged and skipped. The
   * model is saved once after the loop, even when every bean was skipped or aItems is empty.
   */
  public void saveAllMonitorItems(List<ItemBean> aItems) {
    if (null == modelObj) {
      return;
    }

    for (ItemBean item : aItems) {
      if (logger.isDebugEnabled()) {
        logger.debug("Setup name={}, key={} info, high={}, low={}.",
            item.getName(), item.getKey(), item.getHighLimit(),
            item.getLowLimit());
      }
      IMonitorItemOperator operator = getModelObj()
          .getMonitorItem(item.getKey());
      if (operator == null) {
        logger.error("Can't get sensor {} with key {}.", item.getName(),
            item.getKey());
        continue;
      }
      IMonitorItemObject monitorItemObj = operator.getMonitorItemObject();
      monitorItemObj.setMonitor(item.isMonitored());

      double hi = item.getHighLimit();
      double lo = item.getLowLimit();
      // For CURRENT, VOLTAGE and POWER the bean limits pass through the matching UnitConverter
      // call before being stored; other types, such as TEMP and FAN, store the bean values as they
      // are.
      switch (operator.getType()) {
        case CURRENT:
          hi = UnitConverter.covert_A2mA(hi);
          lo = UnitConverter.covert_A2mA(lo);
          break;
        case VOLTAGE:
          hi = UnitConverter.covert_V2mV(hi);
          lo = UnitConverter.covert_V2mV(lo);
          break;
        case POWER:
          hi = UnitConverter.covert_W2mW(hi);
          lo = UnitConverter.covert_W2mW(lo);
          break;
        default:
          break;
      }

      // Logs the object's limits before they are overwritten below, so the two debug lines show
      // the bean values against the previously stored ones.
      if (logger.isDebugEnabled()) {
        logger.debug("Setup to name={}, key={} info, high={}, low={}.",
            monitorItemObj.getName(), monitorItemObj.getKey(),
            monitorItemObj.getHighLimit(), monitorItemObj.getLowLimit());
      }
      monitorItemObj.setHighLimit(hi);
      monitorItemObj.setLowLimit(lo);
      // The changed object is handed back to the operator after its limits are set.
      operator.setMonitorItemObject(monitorItemObj);
    }
    getModelObj().saveToSuperD(true);
  }

  /**
   * These delegate without a null check, so they need setModelObj to have been called.
   */
  public String getPSModelName() {
    return modelObj.getPSModelName();
  }

  public String getPSModelRevision(byte slave) {
    return modelObj.getPSModelRevision(slave);
  }

  public String getPSModelType() {
    return modelObj.getPSModelType();
  }

  public String getSBName(byte slave) {
    return modelObj.getSBName(slave);
  }

  public String getSBRevision(byte slave) {
    return modelObj.getSBRevision(slave);
  }

  /**
   * Restores factory limits for every item except those where isPSSensor is true, then saves; the
   * monitored flag is not touched.
   */
  public void reset2DefaultLimit() {
    if (null == modelObj) {
      return;
    }

    List<IMonitorItemOperator> oItems = getModelObj().getAllMonitorItems();
    for (IMonitorItemOperator item : oItems) {
      if (!item.getMonitorItemObject().isPSSensor()) {
        item.getMonitorItemObject().setHighLimit(
            item.getMonitorItemObject().getFactoryHighLimit());
        item.getMonitorItemObject().setLowLimit(
            item.getMonitorItemObject().getFactoryLowLimit());
      }
    }

    getModelObj().saveToSuperD(true);
  }

  /**
   * isGlobal is true only when parseString maps the whole aType string to ALL; then the bean's
   * global index is compared, otherwise its index within its type. Non-builtin sensors are
   * included, the first match wins, and null comes back when nothing matches.
   */
  public ItemBean getMonitorItem(String aType, int aIndex) {
    boolean isGlobal = MonitorItemOperatorEnum.parseString(aType).equals(MonitorItemOperatorEnum.ALL);
    List<ItemBean> itemBeanList = getMonitorItems(aType, true);
    for (ItemBean ib : itemBeanList) {
      int index = isGlobal ? ib.getIndex() : ib.getLocalIndex();
      if (index == aIndex) {
        return ib;
      }
    }
    return null;
  }

  /**
   * Like the two-argument lookup, but builds the beans with aHigh and aLow. More than one parsed
   * type throws UnhandledException; an empty aType parses to no types and returns null.
   */
  public ItemBean getMonitorItem(String aType, int aIndex, Double aHigh, Double aLow) {
    boolean isGlobal = MonitorItemOperatorEnum.parseString(aType).equals(MonitorItemOperatorEnum.ALL);
	List<MonitorItemOperatorEnum> typeEnumList = parseMonitoredItemTypes(aType);
	if(typeEnumList.size() > 1) {
	  throw new UnhandledException("Only support single type for the operation.");
	}
    if(!typeEnumList.isEmpty()){
      List<ItemBean> itemBeanList = getMonitorItems(typeEnumList.get(0), aHigh, aLow, true);
      for (ItemBean ib : itemBeanList) {
        int index = isGlobal ? ib.getIndex() : ib.getLocalIndex();
        if (index == aIndex) {
          return ib;
        }
      }
    }
    return null;
  }
}
