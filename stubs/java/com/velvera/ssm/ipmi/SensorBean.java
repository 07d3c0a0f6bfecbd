/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi;

/**
 * One BMC sensor: number, name, type code, reading, thresholds, the BMC's state text (ok, nc, cr,
 * nr), source (0 builtin, 1 power supply, 2 smart battery), slave address (8-bit) and whether the
 * agent monitors it.
 */
public class SensorBean {
    private final int mIndex;
    private final String mName;
    private final int mSensorType;
    private final double mReading;
    private final String mState;
    private final int mSource;
    private final int mSlave;
    private double mLowLimit;
    private double mHiLimit;
    private double mFactoryLowLimit;
    private double mFactoryHiLimit;
    private boolean mMonitored = true;

    public SensorBean(int aIndex, String aName, int aSensorType, double aReading, double aLowLimit, double aHiLimit,
            String aState, int aSource, int aSlave) {
        mIndex = aIndex;
        mName = aName;
        mSensorType = aSensorType;
        mReading = aReading;
        mLowLimit = aLowLimit;
        mHiLimit = aHiLimit;
        mFactoryLowLimit = aLowLimit;
        mFactoryHiLimit = aHiLimit;
        mState = aState;
        mSource = aSource;
        mSlave = aSlave;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    public int getSensorType() {
        return mSensorType;
    }

    public double getReading() {
        return mReading;
    }

    public String getState() {
        return mState;
    }

    public int getSource() {
        return mSource;
    }

    public int getSlave() {
        return mSlave;
    }

    public double getLowLimit() {
        return mLowLimit;
    }

    public void setLowLimit(double aLowLimit) {
        mLowLimit = aLowLimit;
    }

    public double getHiLimit() {
        return mHiLimit;
    }

    public void setHiLimit(double aHiLimit) {
        mHiLimit = aHiLimit;
    }

    public double getFactoryLowLimit() {
        return mFactoryLowLimit;
    }

    public void setFactoryLowLimit(double aFactoryLowLimit) {
        mFactoryLowLimit = aFactoryLowLimit;
    }

    public double getFactoryHiLimit() {
        return mFactoryHiLimit;
    }

    public void setFactoryHiLimit(double aFactoryHiLimit) {
        mFactoryHiLimit = aFactoryHiLimit;
    }

    public boolean isMonitored() {
        return mMonitored;
    }

    public void setMonitored(boolean aMonitored) {
        mMonitored = aMonitored;
    }
}
