/* Stand-in for the BMC access library (com.velvera.ssm.ipmi): not the real library. */
package com.velvera.ssm.ipmi.nm;

/** Node Manager power capping capabilities (watts, milliseconds, seconds). */
public class NMCapabilitiesBean {
    private final int[] mValues;

    /** maximum and minimum power limit, correction time, reporting period; limit type; limit base. */
    public NMCapabilitiesBean(int[] aValues) {
        mValues = aValues;
    }

    public int getMaxPowerLimit() {
        return mValues[0];
    }

    public int getMinPowerLimit() {
        return mValues[1];
    }

    public int getMaxCorrectionTime() {
        return mValues[2];
    }

    public int getMinCorrectionTime() {
        return mValues[3];
    }

    public int getMaxStatReportingPeriod() {
        return mValues[4];
    }

    public int getMinStatReportingPeriod() {
        return mValues[5];
    }

    public int getPowerLimitType() {
        return mValues[6];
    }

    public int getPowerLimitBase() {
        return mValues[7];
    }
}
