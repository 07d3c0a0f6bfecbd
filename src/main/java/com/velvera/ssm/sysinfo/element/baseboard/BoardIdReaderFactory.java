/*
 * Finds the four-digit board ID once per process. It tries the $FID memory scan first and the PCI
 * scan second, and keeps the first non-null answer in a static field.
 */
package com.velvera.ssm.sysinfo.element.baseboard;

import com.velvera.ssm.sysinfo.element.baseboard.impl.BoardIdByScanFID;
import com.velvera.ssm.sysinfo.element.baseboard.impl.BoardIdByScanPCI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoardIdReaderFactory {
  private static Logger logger = LoggerFactory.getLogger(BoardIdReaderFactory.class);
  private static String mBoardId = null;
    
  public static String find() {
    
    if (null != mBoardId) {
      return mBoardId;
    }
    
    // Pass 0 uses the $FID scan and pass 1 the PCI scan, stopping early on a value. If both return
    // null, nothing is cached and the next call scans again.
    int i = 0;
    int maxRetryCount = 2;
    mBoardId = null;
    while (null == mBoardId && i < maxRetryCount) {
      if (0 == i) {
        mBoardId = BoardIdByScanFID.getInstance().get4DigitsBoardId();
      } else {
        mBoardId = BoardIdByScanPCI.getInstance().get4DigitsBoardId();
      }
      i++;
    }
    
    logger.info("Board ID = {}", mBoardId);
    return mBoardId;
  }
  
}
