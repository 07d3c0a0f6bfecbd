/* Stand-in for the BMC access library (com.velvera.ipmi): not the real library. */
package com.velvera.ipmi;

/** One entry of the BMC's System Event Log. */
public class SELRecord {
    private final int mId;
    private final String mTime;
    private final String mSensor;
    private final String mDescription;

    public SELRecord(int aId, String aTime, String aSensor, String aDescription) {
        mId = aId;
        mTime = aTime;
        mSensor = aSensor;
        mDescription = aDescription;
    }

    @Override
    public String toString() {
        return mId + " | " + mTime + " | " + mSensor + " | " + mDescription;
    }
}
