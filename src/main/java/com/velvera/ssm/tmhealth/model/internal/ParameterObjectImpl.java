/*
 * Exposes a parameter config through IParameterObject, passing every property straight through to
 * the wrapped config. Thresholds there may be null, so the enabled checks test for null, and the
 * getters return 0.0 when no threshold is set.
 */
package com.velvera.ssm.tmhealth.model.internal;

import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.model.IParameterObject;

public class ParameterObjectImpl implements IParameterObject {
  private IParameterConfig mConfig = null;

  /**
   * Every method reads through this reference, so the config must not be null.
   */
  public ParameterObjectImpl(IParameterConfig aConfig) {
    mConfig = aConfig;
  }

  @Override
  public String getName() {
    return mConfig.getName();
  }

  @Override
  public short getOffset() {
    return mConfig.getOffset();
  }

  @Override
  public int getSlave() {
    return mConfig.getSlave();
  }

  @Override
  public void setName(String aName) {
    mConfig.setName(aName);
  }

  @Override
  public void setOffset(short aOffset) {
    mConfig.setOffset(aOffset);
  }

  @Override
  public void setSlave(int aSlave) {
    mConfig.setSlave(aSlave);
  }

  @Override
  public String toString() {
    return mConfig.toString();
  }

  @Override
  public String getKey() {
    return mConfig.getKey();
  }

  @Override
  public byte getBitMask() {
    return mConfig.getBitMask();
  }

  @Override
  public void setBitMask(byte aBitMask) {
    mConfig.setBitMask(aBitMask);
  }

  @Override
  public boolean isThresholdEnabled() {
    // A null threshold in the config is what marks thresholding as off.
    return mConfig.getThreshold() != null;
  }

  @Override
  public boolean isFactoryThresholdEnabled() {
    return mConfig.getFactoryThreshold() != null;
  }

  @Override
  public double getThreshold() {
    // Returning 0.0 when disabled means a caller cannot tell "off" from a real zero threshold
    // without calling isThresholdEnabled first.
    if (isThresholdEnabled() == false) {
      return 0.0;
    }

    return mConfig.getThreshold();
  }

  @Override
  public double getFactoryThreshold() {
    // Same null-to-0.0 rule as getThreshold, applied to the factory threshold.
    if (isFactoryThresholdEnabled() == false) {
      return 0.0;
    }

    return mConfig.getFactoryThreshold();
  }

  @Override
  public void setDataAddress(int aAddress) {
    mConfig.setDataAddress(aAddress);
  }

  @Override
  public int getDataAddress() {
    return mConfig.getDataAddress();
  }
  
  @Override
  public void setThreshold(Double aThreshold) {
    mConfig.setThreshold(aThreshold);
  }

  @Override
  public void setFactoryThreshold(Double aThreshold) {
    mConfig.setFactoryThreshold(aThreshold);
  }

  @Override
  public void setThreshold(double aThreshold) {
    mConfig.setThreshold(aThreshold);
  }

  @Override
  public void setFactoryThreshold(double aThreshold) {
    mConfig.setFactoryThreshold(aThreshold);
  }
}
