/*
 * Supplies board ID bytes read over the IPMI connection and maps them to a product model name
 * through BMCInfoUtility.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.bmc.utilities.BMCInfoUtility;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

public class Sd5BaseBoardInfo extends BaseboardInfo {
  private SsmIPMI ssmipmi;
  
  public Sd5BaseBoardInfo(ISysInfoSupport aSysInfoSupport, SsmIPMI ssmipmi) {
    super(aSysInfoSupport);
    this.ssmipmi = ssmipmi;
  }

  protected byte[] getBoardId() {
    
    try {
      // A missing or dead IPMI link, or any Throwable raised while reading, yields null instead of
      // propagating.
      if (ssmipmi == null || !ssmipmi.isAlive()) {
        return null;
      }

      return ssmipmi.getProductID();
    } catch (Throwable ex) {
      return null;
    }
  }

  protected String convertBoardIDToProduct(byte[] boardIDByte) {
    // An unknown ID maps to an empty string rather than null.
    return BMCInfoUtility.get().convertModel(boardIDByte).orElse("");
  }
}
