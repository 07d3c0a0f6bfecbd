/*
 * Contract for one configured register parameter: a name and key, slave, offset, bit mask, data
 * address and optional thresholds. The threshold getters return boxed Doubles, so they may be
 * null. The setters come in both boxed and primitive overloads.
 */
package com.velvera.ssm.tmhealth.config;

public interface IParameterConfig {
    void setAttribute(String aLine);
    String getName();
    short getOffset();
    int getSlave();
    void setName(String aName);
    void setOffset(short aOffset);
    void setSlave(int aSlave);
    String getKey();
    byte getBitMask();
    void setBitMask(byte aBitMask);
    boolean containPWSPSMISlave();
    void setThreshold(double threshold);
    void setFactoryThreshold(double factoryThreshold);
    Double getFactoryThreshold();
    Double getThreshold();
    void setDataAddress(int aAddress);
    int getDataAddress();
    void setThreshold(Double threshold);
    void setFactoryThreshold(Double factoryThreshold);
}
