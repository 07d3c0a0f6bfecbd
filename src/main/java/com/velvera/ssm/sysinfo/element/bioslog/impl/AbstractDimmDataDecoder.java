/*
 * Base for DIMM mappings that decodes a hex string into CPU, channel and DIMM numbers, stored in
 * protected fields for subclasses.
 */
package com.velvera.ssm.sysinfo.element.bioslog.impl;

import com.velvera.ssm.sysinfo.element.bioslog.IDimmMapping;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractDimmDataDecoder implements IDimmMapping {
  private Logger logger = LoggerFactory.getLogger(AbstractDimmDataDecoder.class);
  
  protected int mCpu = 0;
  protected int mChannel = 0;
  protected int mDimm = 0;

  /**
   * The first six characters are read as three hex pairs, so "010203" gives CPU 1, channel 2, DIMM
   * 3. Non-hex text logs an error and returns false, and any pair parsed before the failure stays
   * set.
   */
  protected boolean validDimmData(String aDimmData) {
    try {
      mCpu = Integer.valueOf(aDimmData.substring(0, 2), 16);
      mChannel = Integer.valueOf(aDimmData.substring(2, 4), 16);
      mDimm = Integer.valueOf(aDimmData.substring(4, 6), 16);
      return true;
    } catch (NumberFormatException e) {
      logger.error("Fails to parse DimmData:{}", aDimmData);
      return false;
    }
  }

}
