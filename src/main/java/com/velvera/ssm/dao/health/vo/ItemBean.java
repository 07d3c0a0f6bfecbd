/*
 * Mutable value object for one monitored item, filled through setters and read by the health code.
 * It holds identity fields, the current reading, two pairs of limits, state and sensor
 * classification, and monitoring flags. Only the helper predicates and compareTo derive anything,
 * and each reads just one or two fields. The bean never checks that a reading lies within its
 * limits or that the low limit is below the high limit.
 */
package com.velvera.ssm.dao.health.vo;

import com.velvera.ssm.common.enums.UnitEnum;
import com.velvera.ssm.plugin.SeverityEnum;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.Serializable;

/**
 * One health item as the web UI, the alerts and the plugins show it. State is a nagios exit
 * code (0 OK, 1 WARNING, 2 CRITICAL); source 0 is a built-in sensor, 1 a power supply and 2 a
 * battery backup. Beans sort by index.
 */
public class ItemBean implements Serializable, Comparable<ItemBean> {

    private static final long serialVersionUID = 1L;

    /**
     * Switch role of an item; the field defaults to NONE, so items that are not switches need no
     * setter call.
     */
    public enum SwitchTypeEnum {
        NONE, CHASSIS_INTRU, POWER, WATCHDOG, BATTERY
    }

    private String mKey;
    private String mName;
    private String mUnit;
    private String mDesc;
    private double mReading;
    private double mHighLimit;
    private double mLowLimit;
    /**
     * Factory limits sit beside the editable high and low limits; no setter ties the two pairs
     * together, so they can differ freely.
     */
    private double mFactoryHighLimit;
    private double mFactoryLowLimit;
    private int mState;
    /**
     * Holds a MonitorItemOperatorEnum value as an int; isThermalText compares it with
     * TEMP.getValue().
     */
    private int mSensorType;
    private int mSource;
    /**
     * A byte, like the slave arguments of the power-supply and SB queries in IModelObj and
     * IMonitorItem.
     */
    private byte mSlave;
    /**
     * The only field compareTo reads; mLocalIndex plays no part in ordering.
     */
    private int mIndex;
    private int mLocalIndex;
    private byte mActivate;
    private boolean mMonitored;
    private boolean mUnrestrictedSensor;
    private SwitchTypeEnum mSwitchFunc = SwitchTypeEnum.NONE;
    /**
     * These defaults keep both enum getters non-null until a setter passes null.
     */
    private SeverityEnum mSeverity = SeverityEnum.NORMAL;

    public String getKey() {
        return mKey;
    }

    public void setKey(String aKey) {
        mKey = aKey;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String aUnit) {
        mUnit = aUnit;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String aDesc) {
        mDesc = aDesc;
    }

    public double getReading() {
        return mReading;
    }

    public void setReading(double aReading) {
        mReading = aReading;
    }

    public double getHighLimit() {
        return mHighLimit;
    }

    public void setHighLimit(double aHighLimit) {
        mHighLimit = aHighLimit;
    }

    public double getLowLimit() {
        return mLowLimit;
    }

    public void setLowLimit(double aLowLimit) {
        mLowLimit = aLowLimit;
    }

    public double getFactoryHighLimit() {
        return mFactoryHighLimit;
    }

    public void setFactoryHighLimit(double aFactoryHighLimit) {
        mFactoryHighLimit = aFactoryHighLimit;
    }

    public double getFactoryLowLimit() {
        return mFactoryLowLimit;
    }

    public void setFactoryLowLimit(double aFactoryLowLimit) {
        mFactoryLowLimit = aFactoryLowLimit;
    }

    public int getState() {
        return mState;
    }

    public void setState(int aState) {
        mState = aState;
    }

    public int getSensorType() {
        return mSensorType;
    }

    public void setSensorType(int aSensorType) {
        mSensorType = aSensorType;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int aSource) {
        mSource = aSource;
    }

    public byte getSlave() {
        return mSlave;
    }

    public void setSlave(byte aSlave) {
        mSlave = aSlave;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int aIndex) {
        mIndex = aIndex;
    }

    public int getLocalIndex() {
        return mLocalIndex;
    }

    public void setLocalIndex(int aLocalIndex) {
        mLocalIndex = aLocalIndex;
    }

    public byte getActivate() {
        return mActivate;
    }

    public void setActivate(byte aActivate) {
        mActivate = aActivate;
    }

    public boolean isMonitored() {
        return mMonitored;
    }

    public void setMonitored(boolean aMonitored) {
        mMonitored = aMonitored;
    }

    public boolean isUnrestrictedSensor() {
        return mUnrestrictedSensor;
    }

    public void setUnrestrictedSensor(boolean aUnrestrictedSensor) {
        mUnrestrictedSensor = aUnrestrictedSensor;
    }

    public SwitchTypeEnum getSwitchFunc() {
        return mSwitchFunc;
    }

    public void setSwitchFunc(SwitchTypeEnum aSwitchFunc) {
        mSwitchFunc = aSwitchFunc;
    }

    public SeverityEnum getSeverity() {
        return mSeverity;
    }

    public void setSeverity(SeverityEnum aSeverity) {
        mSeverity = aSeverity;
    }

    /**
     * The three source predicates test one int against 0, 1 and 2, so at most one is true, and a
     * source of 3 or -1 makes all three false.
     */
    public boolean isBuiltinSensor() {
        return mSource == 0;
    }

    public boolean isPSSensor() {
        return mSource == 1;
    }

    public boolean isBBPSensor() {
        return mSource == 2;
    }

    public boolean isThermalText() {
        // Both parts must hold; the unit test calls equals on the enum's short name, so a null
        // unit yields false rather than an exception.
        return mSensorType == MonitorItemOperatorEnum.TEMP.getValue() && UnitEnum.ThermalText.getShortName().equals(mUnit);
    }

    @Override
    public int compareTo(ItemBean aItem) {
        // Integer.compare cannot overflow as subtraction could; e.g. index 3 against index 7 gives
        // a negative result. Beans with equal indexes compare as 0 although equals is not
        // overridden, so a TreeSet keeps only one of them.
        return Integer.compare(mIndex, aItem.mIndex);
    }
}
