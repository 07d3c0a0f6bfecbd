package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.SysInfoException;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoardIdByScanPCI {
  private static Logger logger = LoggerFactory.getLogger(BoardIdByScanPCI.class);
  
  /**
   * Both start addresses are tried in order. The first block whose leading two bytes match
   * VID_Signature decides the result.
   */
  private static long[] MEM_RANGE_START = { Long.valueOf("80000000", 16), 
                                              Long.valueOf("E0000000", 16) };
  
  /**
   * These bytes are compared one at a time, in stored order, with offsets 0-1 of the block;
   * SVID_Signature is compared with offsets 44-45.
   */
  private static final byte[] VID_Signature  = { (byte)0x86, (byte)0x80 };
  private static final byte[] SVID_Signature = { (byte)0xd9, (byte)0x15 };
  private static IPhysicalMem mPhysicalMem = null;
  
  private static BoardIdByScanPCI mInstance = null;
  private static String mBoardId = null;
  
  public static synchronized BoardIdByScanPCI getInstance() {
    if (null == mInstance) {
      mInstance = new BoardIdByScanPCI();
    }
    
    return mInstance;
  }
  
  private BoardIdByScanPCI() {
    if (null == mPhysicalMem) {
      mPhysicalMem = PlatformUtil.isLinux() ? 
                        new LinuxPhysicalMem() : new WindowsPhysicalMem();
    }
  }
  
  /**
   * Get Board ID from the SSID in the first block whose vendor ID matches. 
   * @return
   * @throws SysInfoException
   */
  private byte[] getBoardId() throws SysInfoException {
    
    logger.debug("Try to get PCI ...");
    byte[] blockData = null;
    byte[] boardId = null;
    
    for (long startAddr : MEM_RANGE_START) {
      // Only offsets 0-1 and 44-47 of these 48 bytes are used.
      blockData = mPhysicalMem.getBytes(startAddr, 48);
      if (VID_Signature[0] == blockData[0] && VID_Signature[1] == blockData[1]) {
        // Only the first vendor match is checked. If its SVID differs, findSSID throws and the
        // later address is not tried.
        boardId = findSSID(blockData);
        break;
      }
    }
    
    // This is null when no block matches the vendor ID.
    return boardId;
  }
  
  /**
   * Check the subsystem vendor ID at offset 44 and 45 and return the SSID at offset 46 and 47.
   * @param aBlockData the 48 bytes data the SSID exists in. 
   * @throws SysInfoException
   */
  private byte[] findSSID(byte[] aBlockData) throws SysInfoException {
    
    byte[] boardId = null;
    
    if ((SVID_Signature[0] == aBlockData[44]) &&
        (SVID_Signature[1] == aBlockData[45])) {
      
      boardId = new byte[2];
      // Bytes 46 and 47 are copied raw, with no reordering.
      System.arraycopy(aBlockData, 46, boardId, 0, boardId.length);
      
      return boardId;
    }
    
    throw new SysInfoException("Fails to find PCI via PCI.");
    
  }
  
  
  /**
   * If fail, return null.<br>
   * 
   * @return
   */
  public String get4DigitsBoardId() {
    
    // Only a non-null ID is cached; null results trigger a new scan on the next call.
    if (null != mBoardId) {
      return mBoardId;
    }
    
    try {
      byte[] boardId = this.getBoardId();
      if (null != boardId) {
        // The two raw bytes form a little-endian value, formatted as four hex digits.
        mBoardId = String.format("%02X%02X", boardId[1] & 0xFF, boardId[0] & 0xFF);
      }
      
    } catch (SysInfoException e) {
      logger.error("Fails to find Board ID via PCI.", e);
      
    } catch (Exception e) {
      logger.error("Fails to find Board ID via PCI.", e);
    }
    
    logger.info("Board ID = {}", mBoardId == null ? null : mBoardId);
    return mBoardId;
  }
  
}
