package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.common.PlatformUtil;
import com.velvera.ssm.sysinfo.core.IPhysicalMem;
import com.velvera.ssm.sysinfo.core.SysInfoException;
import com.velvera.ssm.sysinfo.core.impl.LinuxPhysicalMem;
import com.velvera.ssm.sysinfo.core.impl.WindowsPhysicalMem;
import com.velvera.ssm.sysinfo.util.MemoryUtil;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Reads the Board ID from the "$FID" block found in physical memory.
 */

public class BoardIdByScanFID {
  private static Logger logger = LoggerFactory.getLogger(BoardIdByScanFID.class);
  /**
   * The signature search begins at this physical address.
   */
  private static long MEM_RANGE_START = Long.valueOf("ffe00000", 16);
  private static final byte[] FIDSignature = { 0x24, 0x46, 0x49, 0x44 };   // "$FID"

  /**
   * Holds the last search result; -1 means the signature was not found.
   */
  protected static long mFoundSignatureAddress = 0;
  private static IPhysicalMem mPhysicalMem = null;
  
  private static BoardIdByScanFID mInstance = null;
  private static String mBoardId = null;
  
  public static synchronized BoardIdByScanFID getInstance() {
    if (null == mInstance) {
      mInstance = new BoardIdByScanFID();
    }
    
    return mInstance;
  }
  
  private BoardIdByScanFID() {
    // The memory reader is static, so it is chosen once by platform and shared by later instances.
    if (null == mPhysicalMem) {
      mPhysicalMem = PlatformUtil.isLinux() ? 
                        new LinuxPhysicalMem() : new WindowsPhysicalMem();
    }
  }
  
  /**
   * Get the 5 bytes Board ID located 7 bytes after the "$FID" signature.
   * @return
   * @throws SysInfoException
   */
  private byte[] getBoardId() throws SysInfoException {
    
    logger.debug("Try to get $FID Signature ...");
    // The ID starts 7 bytes past the start of the signature. For a signature at address A, bytes
    // A+7 to A+11 are read.
    final int signatureLength = 7;
    byte[] fidSignatures = new byte[FIDSignature.length];
    // The search is handed a copy, so the shared signature array itself is never passed to the
    // reader.
    System.arraycopy(FIDSignature, 0, fidSignatures, 0, FIDSignature.length);
    
    mFoundSignatureAddress = mPhysicalMem.find(MEM_RANGE_START, fidSignatures);
    
    logger.info("FID Signature Address = {}", MemoryUtil.displayAddress(mFoundSignatureAddress));
    // The address is logged before this check, so a failed search still shows up in the log.
    if (-1 == mFoundSignatureAddress) {
      throw new SysInfoException("Fails to find \"$FID\" signature.");
    }
    
    // Get $FID BoardID, 5 bytes at offset 7 from the signature
    return mPhysicalMem.getBytes(mFoundSignatureAddress + signatureLength, 5);
  }
  
  /**
   * Return the 5 digits BoardId, or null if it fails.<br>
   * 
   * @return
   */
  public String get5DigitsBoardId() {
    
    // Only a successful read is cached; after a failure the scan runs again on the next call.
    if (null != mBoardId) {
      return mBoardId;
    }
    
    try {
      // The five bytes are decoded as UTF-8, so they give five characters only when each byte is
      // single-byte text.
      mBoardId = new String(this.getBoardId(), StandardCharsets.UTF_8);
      
    } catch (SysInfoException e) {
      logger.error("Fails to find Board ID via $FID.", e);
      
    } catch (Exception e) {
      logger.error("Fails to find Board ID via $FID.", e);
    }
    
    // Logs the ID without its first character.
    logger.info("FID Signature Address = {}", mBoardId == null ? null : mBoardId.substring(1));
    return mBoardId;
  }
  
  /**
   * Return the 4 digits BoardId, discarding the first character, or null if it fails.<br>
   * 
   * @return
   */
  public String get4DigitsBoardId() {
    // The second call returns the cached value. For example, "A1234" gives "1234".
    return get5DigitsBoardId() == null ? null : get5DigitsBoardId().substring(1);
  }
  
}
