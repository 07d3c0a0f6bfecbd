/*
 * Uses the injected BIOS source first and parses dmidecode only when that source returns zero
 * rows.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.sysinfo.element.bios.IBiosInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxBiosInfo extends AbstractBiosInfo {
  private static Logger logger = LoggerFactory.getLogger(LinuxBiosInfo.class);

  private IBiosInfo biosInfo;
  public LinuxBiosInfo(IBiosInfo biosInfo) {
    this.biosInfo = biosInfo;
  }

  public String[][] getRecords() {
    String[][] result = null;
    result = biosInfo.getRecords();
    if (0 == result.length) {
      // Constructing DmiBiosInfo runs dmidecode, so the command executes only on this fallback
      // path.
      result = new DmiBiosInfo().getRecords();
    }

    logger.debug("{} bios found.", result.length);
    return result;
  }
}
