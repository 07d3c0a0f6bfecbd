package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.monitoritem.ICurrentObject;
import com.velvera.ssm.tmhealth.monitoritem.IFanObject;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.IPowerObject;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;
import com.velvera.ssm.tmhealth.monitoritem.ITemperatureObject;
import com.velvera.ssm.tmhealth.monitoritem.IVoltageObject;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;
import com.velvera.ssm.tmhealth.monitoritem.SwitchFunc;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is MotherboardAdapter. An adapter which is used to manage all motherboard health monitor
 * item objects. The health items of each type are kept in sorted order.
 */
public class MotherboardAdapter {

    /**
     * Builds the per-type views once at construction. Later changes to the chips are not reflected
     * here.
     */
    private static Logger logger = LoggerFactory.getLogger(MotherboardAdapter.class);
    private final IMotherboardObject mMotherboard;
    private final List<IMonitorItemOperator> mMIList = new LinkedList<>();
    private final List<IMonitorItemOperator> mPWSMIList = new LinkedList<>();
    private final List<IFanObject> mFanList = new LinkedList<>();
    private final List<IVoltageObject> mVoltageList = new LinkedList<>();
    private final List<ITemperatureObject> mTempList = new LinkedList<>();
    private final List<ISwitchObject> mSwitchList = new LinkedList<>();
    private final List<ICurrentObject> mCurrentList = new LinkedList<>();
    private final List<IPowerObject> mPowerList = new LinkedList<>();
    private final Map<String, IMonitorItemOperator> mSensorMap = new HashMap<>();

    /**
     * Create a MotherboardAdapter object.
     */
    public MotherboardAdapter(IMotherboardObject aMotherboard) {

        mMotherboard = aMotherboard;
        // Items from every chip are gathered first and sorted afterwards. Indexes therefore follow
        // one global sorted order, not chip order.
        for (IChipObject chip : mMotherboard.getHealthChips()) {
            try{
                // The chip name is used only for logging. A ChipException here is logged, and that
                // chip's items are still added.
                logger.debug("chip={}", chip.getInternalChip().getChipName());
            } catch (ChipException e){
                logger.error("", e);
            }
            mMIList.addAll(chip.getAllItems());
            if(logger.isTraceEnabled()){
                for(IMonitorItemOperator op : mMIList){
                    logger.trace("item op: name={}, key={},",
                            op.getMonitorItemObject().getName(),
                            op.getKey());
                }
            }
            mFanList.addAll(chip.getFans());
            mVoltageList.addAll(chip.getVoltages());
            mTempList.addAll(chip.getTemperatures());
            mSwitchList.addAll(chip.getSwitches());
            mCurrentList.addAll(chip.getCurrents());
            mPowerList.addAll(chip.getPowers());
        }
        // Sorting must come before the loop below, so the PWS list inherits the sorted order.
        Collections.sort(mMIList);
        Collections.sort(mFanList);
        Collections.sort(mVoltageList);
        Collections.sort(mTempList);
        Collections.sort(mSwitchList);
        Collections.sort(mCurrentList);
        Collections.sort(mPowerList);

        // The PWS list and key map are built from the sorted list. If two items share a key, the
        // later one in sorted order replaces the earlier one in the map.
        for (IMonitorItemOperator miOp : mMIList) {
            // source 1 marks PWS items
            if (miOp.getMonitorItemObject().getSource() == 1) {
                mPWSMIList.add(miOp);
            }
            mSensorMap.put(miOp.getMonitorItemObject().getKey(), miOp);
        }
    }

    /**
     * Get all PWS related items.
     *
     * @return a list of PWS related items.
     */
    public List<IMonitorItemOperator> getPWSItems() {
        // This is the internal list, not a copy, so changes made by callers alter this adapter.
        return mPWSMIList;
    }

    /**
     * Get all motherboard items, which includes PWS items.
     *
     * @return a list of all motherboard items.
     */
    public List<IMonitorItemOperator> getAllItems() {
        // Also the internal list. Index positions match getMonitorObject.
        return mMIList;
    }

    /**
     * Get monitor item by specified sensor key.
     *
     * @param aSensorKey health item key.
     *
     * @return an IMonitorItemOperator object.
     */
    public IMonitorItemOperator getMonitorItem(String aSensorKey) {
        // Returns null for an unknown or null key.
        return mSensorMap.get(aSensorKey);
    }

    /**
     * Get indexed IFanObject in a fan list.
     *
     * @param aIndex the fan index where the IFanObject will be obtained from.
     *
     * @return an IFanObject.
     */
    public IFanObject getFanObject(int aIndex) {
        // Index is zero-based within the sorted fan list. An out-of-range index throws with the
        // current size in the message.
        if (aIndex < 0 || aIndex >= mFanList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid fan index: " + aIndex + ", total size=" + mFanList.size() + ".");
        }
        return mFanList.get(aIndex);
    }

    /**
     * Get indexed ITemperatureObject in a temperature list.
     *
     * @param aIndex the temp index where the ITemperatureObject will be obtained from.
     *
     * @return an ITemperatureObject.
     */
    public ITemperatureObject getTemperatureObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mTempList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid temperature index: " + aIndex + ", total size=" + mTempList.size() + ".");
        }
        return mTempList.get(aIndex);
    }

    /**
     * Get indexed IVoltageObject in a voltage list.
     *
     * @param aIndex the voltage index where the IVoltageObject will be obtained from.
     *
     * @return an IVoltageObject.
     */
    public IVoltageObject getVoltageObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mVoltageList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid voltage index: " + aIndex + ", total size()=" + mVoltageList.size() + ".");
        }
        return mVoltageList.get(aIndex);
    }

    /**
     * Get indexed ISwitchObject in a switch list.
     *
     * @param aIndex the switch index where the ISwitchObject will be obtained from.
     *
     * @return an ISwitchObject.
     */
    public ISwitchObject getSwitchObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mSwitchList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid switch index: " + aIndex + ", total size()=" + mSwitchList.size() + ".");
        }
        return mSwitchList.get(aIndex);
    }

    /**
     * Get indexed ICurrentObject in a current list.
     *
     * @param aIndex the current index where the ICurrentObject will be obtained from.
     *
     * @return an ICurrentObject.
     */
    public ICurrentObject getCurrentObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mCurrentList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid current index: " + aIndex + ", total size()=" + mCurrentList.size() + ".");
        }
        return mCurrentList.get(aIndex);
    }

    /**
     * Get indexed IPowerObject in a power list.
     *
     * @param aIndex the power index where the IPowerObject will be obtained from.
     *
     * @return an IPowerObject.
     */
    public IPowerObject getPowerObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mPowerList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid power index: " + aIndex + ", total size()=" + mPowerList.size() + ".");
        }
        return mPowerList.get(aIndex);
    }

    /**
     * Get indexed IMonitorItemOperator in all monitor item list.
     *
     * @param aIndex the item index where the IMonitorItemOperator will be obtained from.
     *
     * @return an IMonitorItemOperator.
     */
    public IMonitorItemOperator getMonitorObject(int aIndex) {
        if (aIndex < 0 || aIndex >= mMIList.size()) {
            throw new IndexOutOfBoundsException(
                    "Invalid monitor item index: " + aIndex + ", total size=" + mMIList.size() + ".");
        }

        return mMIList.get(aIndex);
    }

    /**
     * Get the IMonitorItemOperator object by type and index.
     *
     *  @param aEnum monitor item type.
     * @param aIndex monitor item index.
     *
     * @return IMonitorItemOperator object.
     */
    public IMonitorItemOperator getIndexedMonitorItemOperator(MonitorItemOperatorEnum aEnum, int aIndex) {
        // Each type uses its own sorted list, so the same item can have different indexes under
        // ALL and under its type.
        switch (aEnum) {
            case ALL:
                return getMonitorObject(aIndex);
            case FAN:
                return getFanObject(aIndex);
            case TEMP:
                return getTemperatureObject(aIndex);
            case VOLTAGE:
                return getVoltageObject(aIndex);
            case SWITCH:
                return getSwitchObject(aIndex);
            case CURRENT:
                return getCurrentObject(aIndex);
            case POWER:
                return getPowerObject(aIndex);
            // Types not listed here return null rather than throwing.
            default:
                return null;
        }
    }

    /**
     * Returns the first chassis-intrusion switch in sorted order, or null if there is none.
     */
    public ISwitchObject getChassisIntusionSensor() {
        for (ISwitchObject switchObject : mSwitchList) {
            if (switchObject.getMonitorItemObject().getSwitchFunc() == SwitchFunc.CHASSIS_INTRU) {
                return switchObject;
            }
        }
        return null;
    }

    /**
     * Get the number of monitor items by type.
     *
     * @param aEnum monitor item type.
     *
     * @return total number of his type.
     */
    public int getNumberOfMonitorItems(MonitorItemOperatorEnum aEnum) {
        int result = 0;
        switch (aEnum) {
            case ALL:
                return mMIList.size();
            case FAN:
                return mFanList.size();
            case TEMP:
                return mTempList.size();
            case VOLTAGE:
                return mVoltageList.size();
            case SWITCH:
                return mSwitchList.size();
            case CURRENT:
                return mCurrentList.size();
            case POWER:
                return mPowerList.size();
            // Types not listed here count as 0.
            default:
                return result;
        }
    }
}
