/*
 * Chooses the baseboard source on Linux. The IPMI-backed Sd5BaseBoardInfo is asked first, and the
 * dmidecode parser is used only when it returns zero rows.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.sysinfo.core.ISysInfoSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxBaseboardInfo extends AbstractBaseboardInfo {
  private static Logger logger = LoggerFactory.getLogger(LinuxBaseboardInfo.class);

  private SsmIPMI ssmipmi;
  public LinuxBaseboardInfo(ISysInfoSupport aSysInfoSupport, SsmIPMI ssmipmi) {
    mSysInfoSupport = aSysInfoSupport;
    this.ssmipmi = ssmipmi;
  }
  
  public String[][] getRecords() {
    String[][] result = null;
    
    result = new Sd5BaseBoardInfo(mSysInfoSupport, ssmipmi).getRecords();
    // A new DmiBaseboardInfo runs dmidecode in its constructor, so the tool is invoked only on
    // this fallback path.
    if(0 == result.length) {
      result = new DmiBaseboardInfo().getRecords();
    }
    
    logger.debug("{} baseboard found.", result.length);
    return result;
  }
}
