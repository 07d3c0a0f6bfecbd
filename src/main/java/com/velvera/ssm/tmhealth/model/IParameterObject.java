/*
 * Runtime form of a configured parameter: name, key, slave, offset, bit mask, data address,
 * threshold and factory threshold. Unlike IParameterConfig, the getters return primitive doubles,
 * and isThresholdEnabled and isFactoryThresholdEnabled tell whether each value is enabled.
 */
package com.velvera.ssm.tmhealth.model;

public interface IParameterObject {
    String getName();
    short getOffset();
    int getSlave();
    void setName(String aName);
    void setOffset(short aOffset);
    void setSlave(int aSlave);
    String getKey();
    byte getBitMask();
    void setBitMask(byte aBitMask);
    boolean isThresholdEnabled();
    boolean isFactoryThresholdEnabled();
    double getThreshold();
    double getFactoryThreshold();
    void setDataAddress(int aAddress);
    int getDataAddress();
    void setThreshold(Double aThreshold);
    void setFactoryThreshold(Double aThreshold);
    void setThreshold(double aThreshold);
    void setFactoryThreshold(double aThreshold);
}
