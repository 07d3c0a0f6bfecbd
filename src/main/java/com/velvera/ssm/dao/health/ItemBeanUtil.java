/*
 * Converts hardware monitor item operators into ItemBean value objects. Each bean gets the
 * operator's identity fields, a reading and limits converted to V, A or W where needed, a state
 * set by comparing the reading to its limits, and a description text. newItemBean sends each item
 * through convertItemBean to a converter for its sensor type. A failed read inside a converter
 * yields a critical bean, while a ChipException that escapes a converter is wrapped with a
 * critical default bean. A static map keyed by item key holds the last bean built without such a
 * failure, and one later failure can hand it back.
 */
package com.velvera.ssm.dao.health;

import com.velvera.ssm.common.StringUtil;
import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.dao.health.vo.ItemBean.SwitchTypeEnum;
import com.velvera.ssm.dao.util.HealthOutputFormatter;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.IPowerObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemBeanUtil {
    private static Logger logger = LoggerFactory.getLogger(ItemBeanUtil.class);

    /**
     * Carries the critical fallback bean along with the cause, so newItemBean can recover a bean
     * from a failed conversion instead of getting nothing.
     */
    private static class ItemBeanException extends Exception {

        private static final long serialVersionUID = 1L;

        private ItemBean mItemBean;
        public ItemBean getItemBean() {
            return mItemBean;
        }

        ItemBeanException(Throwable aThrow, ItemBean aItemBean) {
            super(aThrow);
            mItemBean = aItemBean;
        }

    }

    // Store the previous item reading
    private static Map<String, ItemBean> previousReadingMap = new HashMap<String, ItemBean>();

    /**
     * Copies identity and configuration fields from the operator and its monitor item object.
     * Reading, limits, state and description are left to the type-specific converters.
     */
    private static ItemBean createDefaultItemBean(IMonitorItemOperator aItemOperator) {
        ItemBean ib = new ItemBean();
        ib.setKey(aItemOperator.getKey());
        ib.setName(aItemOperator.getMonitorItemObject().getName());
        ib.setUnit(aItemOperator.getUnit().getShortName());
        ib.setMonitored(aItemOperator.getMonitorItemObject().getMonitor());
        ib.setSensorType(aItemOperator.getType().getValue());
        ib.setSource(aItemOperator.getMonitorItemObject().getSource());
        // The slave value is narrowed by a byte cast, so values outside -128..127 wrap around.
        ib.setSlave((byte)aItemOperator.getMonitorItemObject().getSlave());
        ib.setIndex(aItemOperator.getGlobalIndex());
        ib.setLocalIndex(aItemOperator.getLocalIndex());
        ib.setActivate(aItemOperator.getMonitorItemObject().getActivate());
        SwitchFunc switchFunc = aItemOperator.getMonitorItemObject().getSwitchFunc();
        // A null switch function and any constant not matched in convertSwitchFunc both end up as
        // NONE.
        ib.setSwitchFunc(switchFunc == null ? SwitchTypeEnum.NONE : convertSwitchFunc(switchFunc));
        return ib;
    }

    private static SwitchTypeEnum convertSwitchFunc(SwitchFunc switchFunc) {
        switch (switchFunc) {
        case CHASSIS_INTRU:
            return SwitchTypeEnum.CHASSIS_INTRU;
        case POWER:
            return SwitchTypeEnum.POWER;
        case WATCHDOG:
            return SwitchTypeEnum.WATCHDOG;
        case BATTERY:
            return SwitchTypeEnum.BATTERY;
        default:
            return SwitchTypeEnum.NONE;
        }
    }

    /**
     * Only a low limit applies to fans. aLow, when given, replaces the fan's own low limit. The
     * critical flag stays true until getReading returns, so a failed read takes the early critical
     * return below.
     */
    private static ItemBean convertFanItemBean(IMonitorItemOperator item, Double aLow) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);
        boolean critical = true;

        try {
            ib.setReading(item.getReading());
            critical = false;
        }
        catch( ChipException e ) {
            ib.setReading(0.0);
            logger.warn( "Get sensor {} reading failed.", item.getMonitorItemObject().getName() );
        }

        // intValue truncates toward zero, so an override of 599.9 becomes a limit of 599.
        int low = aLow == null ? ((IFanObject) item).getLowLimit() : aLow.intValue();
        ib.setLowLimit(low);
        ib.setFactoryLowLimit(item.getMonitorItemObject().getFactoryLowLimit());
        ib.setUnrestrictedSensor(((IFanObject) item).isUnrestrictedFan());

        if ( critical ) {
            setupCriticalItemBean(ib);
            return ib;
        }

        // Unrestricted fans and fans that are not builtin sensors are always OK. A builtin fan is
        // critical at or below the limit, e.g. reading 600 with low 600. Otherwise the state is
        // not touched here.
        if ( ib.isUnrestrictedSensor() || !ib.isBuiltinSensor() ) {
            ib.setState(ExitCodeEnum.OK.getValue());
        }
        else {
            if ( ib.getReading() <= low ) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
        }

        ib.setDesc(getDesc(ib));
        return ib;
    }

    /**
     * Only a high limit applies to temperatures. Thermal-text sensors skip the numeric limit check
     * and are graded by fixed reading bands instead.
     */
    private static ItemBean convertTempItemBean(IMonitorItemOperator item, Double aHigh) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);
        boolean critical = true;

        try {
            ib.setReading(item.getReading());
            critical = false;
        }
        catch( ChipException e ) {
            ib.setReading(0.0);
            logger.warn( "Get sensor {} reading failed.", item.getMonitorItemObject().getName() );
        }

        ITemperatureObject tempObj = (ITemperatureObject) item;
        double reading = ib.getReading();
        if ( !ib.isThermalText() ) {
            // An override in aHigh wins over the object's high limit and is truncated to int.
            int hl = aHigh == null ? ((ITemperatureObject) item).getHighLimit() : aHigh.intValue();
            ib.setHighLimit(hl);
            ib.setFactoryHighLimit(item.getMonitorItemObject().getFactoryHighLimit());

            if ( !ib.isBuiltinSensor() ) {
                ib.setState(0);
            }
            else {
                // The comparison is inclusive: a reading of 75.0 with hl 75 meets it and sets
                // state 2.
                if ( reading >= hl ) {
                    ib.setState(2);
                }
            }

            ib.setDesc(getDesc(ib));
        }
        else {
            // The text comes from the temperature object, and the limits are fixed at 75 and 1. A
            // reading of 3.5 gives WARNING and 4.0 or more gives CRITICAL. Below 3 the state is
            // not set.
            ib.setDesc(tempObj.getThermalText());
            ib.setHighLimit(75.0);
            ib.setLowLimit(1.0);
            if ( reading >= 3.0 && reading < 4.0 ) {
                ib.setState(ExitCodeEnum.WARNING.getValue());
            }

            if ( reading >= 4.0 ) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
        }

        // Unlike the other converters, the limits and description are filled in before the
        // critical check. A failed read therefore still keeps its limits, and a thermal-text
        // bean's description becomes "NA".
        if ( critical ) {
            setupCriticalItemBean(ib);
        }

        return ib;
    }

    /**
     * Switch sensors get reading 2.0, which getSwitchDesc maps to its third group (e.g. "Active"
     * for a watchdog), and other sensors get 0.0. The description is rebuilt after the reading is
     * replaced, so it shows that value.
     */
    private static void setupCriticalItemBean(ItemBean ib) {
        ib.setState(ExitCodeEnum.CRITICAL.getValue());
        ib.setReading(ib.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue() ? 2.0 : 0.0);
        ib.setDesc(ib.isThermalText() ? "NA" : getDesc(ib));
    }

    /**
     * The reading and both limits are normalised to volts. Limits are truncated to int before any
     * mV conversion, so an override of 3300.8 mV is converted from 3300.
     */
    private static ItemBean convertVoltageItemBean(IMonitorItemOperator item, Double aHigh, Double aLow) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);

        // Reading and limits are reported in volts
        ib.setUnit(UnitEnum.V.getShortName());

        boolean critical = true;
        try {
            if( item.getUnit() == UnitEnum.mV ) {
                ib.setReading(UnitConverter.covert_mV2V(item.getReading()));
            }
            else {
                ib.setReading(item.getReading());
            }
            critical = false;
        }
        catch( ChipException e ) {
            ib.setReading(0.0);
            logger.warn( "Get sensor {} reading failed.", item.getMonitorItemObject().getName() );
        }

        int vLo = aLow == null ? ((IVoltageObject) item).getLowLimit() : aLow.intValue();
        int vHl = aHigh == null ? ((IVoltageObject) item).getHighLimit() : aHigh.intValue();

        if( item.getUnit() == UnitEnum.mV ) {
            ib.setLowLimit(UnitConverter.covert_mV2V(vLo));
            ib.setHighLimit(UnitConverter.covert_mV2V(vHl));
        }
        else {
            ib.setLowLimit(vLo);
            ib.setHighLimit(vHl);
        }

        ib.setFactoryHighLimit(item.getMonitorItemObject().getFactoryHighLimit());
        ib.setFactoryLowLimit(item.getMonitorItemObject().getFactoryLowLimit());

        if( critical ) {
            setupCriticalItemBean(ib);
            return ib;
        }

        if( !ib.isBuiltinSensor() ) {
            ib.setState(ExitCodeEnum.OK.getValue());
        }
        else {
            // A zero reading counts as critical only when strictly outside the limits, while a
            // nonzero reading is critical on or outside them. With low 0 and high 5, a reading of
            // 0 stays unset, but a reading of 5 is critical.
            if(ib.getReading() == 0.0 && (ib.getReading() > ib.getHighLimit() || ib.getReading() < ib.getLowLimit()) ) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
            else if(ib.getReading() != 0.0 && (ib.getReading() >= ib.getHighLimit() || ib.getReading() <= ib.getLowLimit()) ) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
        }

        ib.setDesc(getDesc(ib));
        return ib;
    }

    /**
     * Limits are read from the current object before the reading is attempted and are normalised
     * to amperes along with the reading.
     */
    private static ItemBean convertCurrentItemBean(IMonitorItemOperator item, Double aHigh, Double aLow) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);
        ib.setUnit(UnitEnum.A.getShortName());
        int high = aHigh == null ? ((ICurrentObject) item).getHighLimit() : aHigh.intValue();
        int low = aLow == null ? ((ICurrentObject) item).getLowLimit() : aLow.intValue();
        double f_high = item.getMonitorItemObject().getFactoryHighLimit();
        double f_low = item.getMonitorItemObject().getFactoryLowLimit();

        boolean critical = true;
        try {
            if( item.getUnit() == UnitEnum.mA ) {
                ib.setReading(UnitConverter.covert_mA2A(item.getReading()));
            }
            else {
                ib.setReading(item.getReading());
            }
            critical = false;
        }
        catch( ChipException e ) {
            ib.setReading(0.0);
            logger.warn( "Get sensor {} reading failed.", item.getMonitorItemObject().getName() );
        }

        if( item.getUnit() == UnitEnum.mA ) {
            ib.setLowLimit(UnitConverter.covert_mA2A(low));
            ib.setHighLimit(UnitConverter.covert_mA2A(high));
        }
        else {
            ib.setLowLimit(low);
            ib.setHighLimit(high);
        }

        ib.setFactoryHighLimit(f_high);
        ib.setFactoryLowLimit(f_low);

        if ( critical ) {
            setupCriticalItemBean(ib);
            return ib;
        }

        if( !ib.isBuiltinSensor() ) {
            ib.setState(ExitCodeEnum.OK.getValue());
        }
        else {
            // Both bounds are inclusive: with low 0, a reading of exactly 0 A is critical.
            if(ib.getReading() >= ib.getHighLimit() || ib.getReading() <= ib.getLowLimit()) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
        }

        ib.setDesc(getDesc(ib));

        return ib;
    }

    /**
     * Works like the current converter but for watts, converting mW readings and limits. Here only
     * the configured or overridden limits are set.
     */
    private static ItemBean convertPowerItemBean(IMonitorItemOperator item, Double aHigh, Double aLow) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);
        ib.setUnit(UnitEnum.W.getShortName());
        int pLo = aLow == null ? ((IPowerObject) item).getLowLimit() : aLow.intValue();
        int pHl = aHigh == null ? ((IPowerObject) item).getHighLimit() : aHigh.intValue();

        boolean critical = true;
        try {
            if( item.getUnit() == UnitEnum.mW ) {
                ib.setReading(UnitConverter.covert_mW2W(item.getReading()));
            }
            else {
                ib.setReading(item.getReading());
            }
            critical = false;
        }
        catch( ChipException e ) {
            ib.setReading(0.0);
            logger.warn( "Get sensor {} reading failed.", item.getMonitorItemObject().getName() );
        }

        if( item.getUnit() == UnitEnum.mW ) {
            ib.setLowLimit(UnitConverter.covert_mW2W(pLo));
            ib.setHighLimit(UnitConverter.covert_mW2W(pHl));
        }
        else {
            ib.setLowLimit(pLo);
            ib.setHighLimit(pHl);
        }

        if ( critical ) {
            setupCriticalItemBean(ib);
            return ib;
        }

        if( !ib.isBuiltinSensor() ) {
            ib.setState(ExitCodeEnum.OK.getValue());
        }
        else {
            // Inclusive on both ends, e.g. high 200 and reading 200.0 gives CRITICAL.
            if(ib.getReading() >= ib.getHighLimit() || ib.getReading() <= ib.getLowLimit()) {
                ib.setState(ExitCodeEnum.CRITICAL.getValue());
            }
        }

        ib.setDesc(getDesc(ib));

        return ib;
    }

    /**
     * There is no local catch, so a ChipException from getReading goes to convertItemBean and is
     * replaced by a critical default bean there.
     */
    private static ItemBean convertSwitchItemBean(IMonitorItemOperator item) throws ChipException {
        ItemBean ib = createDefaultItemBean(item);
        int reading = item.getReading();
        ib.setReading(reading);
        // The raw switch reading doubles as the state, except for watchdog switches, whose state
        // is always 0 whatever the reading.
        ib.setState(ib.getSwitchFunc() == SwitchTypeEnum.WATCHDOG ? 0 : reading);
        ib.setDesc(getSwitchDesc(ib));

        return ib;
    }

    /**
     * Dispatches on the sensor type. A type without a case leaves ib null and returns null. Any
     * ChipException from a converter is turned into ItemBeanException, carrying a fresh critical
     * default bean built from the same item.
     */
    private static ItemBean convertItemBean(IMonitorItemOperator item, Double aHigh, Double aLow) throws ItemBeanException {
        ItemBean ib = null;
        try {
            switch(item.getType()) {
            case FAN:
                ib = convertFanItemBean(item, aLow);
                break;
            case TEMP:
                ib = convertTempItemBean(item, aHigh);
                break;
            case VOLTAGE:
                ib = convertVoltageItemBean(item, aHigh, aLow);
                break;
            case CURRENT:
                ib = convertCurrentItemBean(item, aHigh, aLow);
                break;
            case POWER:
                ib = convertPowerItemBean(item, aHigh, aLow);
                break;
            case SWITCH:
                ib = convertSwitchItemBean(item);
                break;
            default:
                break;
            }
        }
        catch( ChipException ex ) {
            // Wrap the failure together with a critical default bean
            ib = createDefaultItemBean(item);
            setupCriticalItemBean(ib);
            ItemBeanException ex2 = new ItemBeanException(ex, ib);
            throw ex2;
        }

        return ib;
    }

    /**
     * Uses the shared reading formatter from HealthOutputFormatter.
     */
    private static String getDesc(ItemBean aItem) {
        return getDesc(aItem, HealthOutputFormatter.READING_FORMATTER);
    }

    /**
     * Thermal-text beans keep their stored description, and switch sensors use the switch texts.
     * Every other bean gets the formatted reading, a space and the unit, e.g. a reading of 12.0
     * with unit V.
     */
    public static String getDesc(ItemBean aItem, NumberFormat formatter) {
        if ( aItem.isThermalText() ) {
            return aItem.getDesc();
        }

        if ( aItem.getSensorType() == MonitorItemOperatorEnum.SWITCH.getValue() ) {
            return getSwitchDesc(aItem);
        }

        return StringUtil.apendStrings(formatter.format(aItem.getReading()), " ", aItem.getUnit());
    }

    private static String getSwitchDesc(ItemBean aItem) {
        String desc = null;
        // The reading is truncated to int, so 1.9 is treated as 1. Value 3 and any value not
        // listed fall to "Unknown".
        int reading = (int)aItem.getReading();

        switch (reading) {
        case 0:// HWM_SWITCH_STATE_CLOSED
            desc = "Good";
            break;
        case 1:// HWM_SWITCH_STATE_OPEN
            // BBP and PS sensor checks come before the switch function, so those sensors report
            // "Discharging" or "Missing" whatever their function.
            if ( aItem.isBBPSensor() ) {
                desc = "Discharging";
            }
            else if ( aItem.isPSSensor() ){
                desc = "Missing";
            }
            else {
                switch (aItem.getSwitchFunc()) {
                case WATCHDOG:
                    desc = "Idle";
                    break;
                case BATTERY:
                    desc = "Low";
                    break;
                default:
                    desc = "Missing";
                    break;
                }
            }
            break;
            case 2:// HWM_SWITCH_STATE_BAD
                switch (aItem.getSwitchFunc()) {
                case WATCHDOG:
                    desc = "Active";
                    break;
                case BATTERY:
                    desc = "Failed";
                    break;
                case CHASSIS_INTRU:
                    desc = "Triggered";
                    break;
                default:
                    desc = "Bad";
                    break;
                }
                break;
        case 4:// HWM_SWITCH_STATE_INVALID
            switch (aItem.getSwitchFunc()) {
            case WATCHDOG:
                desc = "Busy";
                break;
            default:
                desc = "Unknown";
                break;
            }
            break;
        default:
            desc = "Unknown";
            break;
        }

        return desc;
    }

    /**
     * Builds one bean per operator, in list order, with no limit overrides. newItemBean catches
     * conversion failures, so a failing item still adds an entry, which is null for a type
     * convertItemBean does not handle.
     */
    public static List<ItemBean> newItemBeanList(List<IMonitorItemOperator> itemOperatorList) {
        List<ItemBean> itemBeanList = new ArrayList<ItemBean>();
        for (IMonitorItemOperator itemOperator : itemOperatorList) {
            itemBeanList.add(newItemBean(itemOperator));
        }

        return itemBeanList;
    }

    /**
     * aHigh and aLow override the configured limits, e.g. a fan with aLow 500 is compared against
     * 500. A success stores the bean under the item key, replacing any earlier one. On failure the
     * stored bean, if present, is returned instead of the critical default.
     */
    public static ItemBean newItemBean(IMonitorItemOperator item, Double aHigh, Double aLow) {
        ItemBean ib = null;
        Exception e = null;
        String item_key = item.getKey();
        try{
            ib = convertItemBean(item, aHigh, aLow);

        } catch (ItemBeanException ex) {
            ib = ex.getItemBean();
            // The cached bean is removed as it is used, so a single failure shows the last good
            // reading. A second failure in a row finds nothing and returns the critical default
            // bean.
            if( previousReadingMap.containsKey(item_key) ) {
                ib = previousReadingMap.get(item_key);
                previousReadingMap.remove(item_key);
            }
            logger.warn("Get ItemBean fail:", ex);
            e = ex;
        }

        // Only a conversion without an ItemBeanException updates the cache; a failure never stores
        // its fallback bean.
        if(e == null) {
            previousReadingMap.put(item_key, ib);
        }

        return ib;
    }

    /**
     * Convenience form with no overrides, so each converter uses the limits configured on the
     * item.
     */
    public static ItemBean newItemBean(IMonitorItemOperator item) {
        return newItemBean(item, null, null);
    }

    /**
     * True only for a bean named exactly "DIMM Unknown" whose reading is exactly 0 and whose state
     * is 0. A null name gives false rather than an exception, because equals is called on the
     * literal.
     */
    public static boolean isFilterableMemory(ItemBean aItem) {
        return "DIMM Unknown".equals(aItem.getName()) && aItem.getReading() == 0 && aItem.getState() == 0;
    }
}
