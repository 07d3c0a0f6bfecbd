/*
 * Models a power supply as a motherboard object whose settings live in one INI file under
 * Consts.SD5_CONFIG_PATH. The file name is built from the power supply category and a slave
 * address, so set the category before getConfigList or saveToSuperD is called. The address is the
 * first entry of the SB module slave list, or else the first entry of the PS model slave list.
 * Saving writes this object through FileLockHandler with MBConfigFileHandler.
 */
package com.velvera.ssm.tmhealth.model.internal;

import com.velvera.ssm.common.Consts;
import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.model.MBConfigFileHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Power supply model object implementation. <br>
 */
public class PowerSupplyObjectImpl extends MotherboardObjectImpl {

  private static final String PWS_CONFIG_PREFIX = "PWSCfg";

  /**
   * Starts empty, so until setPSCategory is called the file name begins directly with the prefix.
   */
  private String mPSCategory = "";

  public PowerSupplyObjectImpl(IMotherboardConfig aConfig) {
    super(aConfig);
  }

  /**
   * Throws RuntimeException when both lists are empty, and getConfigPath, getConfigList and
   * saveToSuperD pass it on.
   */
  private byte getSlave() {
    List<Byte> slaves = getSBModuleSlaveList();

    if (slaves.size() > 0) {
      return slaves.get(0);
    }
    slaves = getPSModelSlaveList();

    if (slaves.size() > 0) {
      return slaves.get(0);
    }

    throw new RuntimeException("Can't find the slave address for " + getName());
  }

  private String getConfigPath() {
    byte slave = getSlave();
    String configPath =
        Consts.SD5_CONFIG_PATH + File.separator + getConfigFileName(mPSCategory, slave);

    return configPath;
  }

  @Override
  public List<File> getConfigList() {
    List<File> configFilelist = new ArrayList<File>();
    configFilelist.add(new File(getConfigPath()));

    return configFilelist;
  }

  @Override
  public void saveToSuperD(boolean aOverwrite) throws IOException {
    synchronized (this) {
      String configPath = this.getConfigPath();

      // An existing file is kept unless aOverwrite is true, and a missing file is always written.
      if (FileUtil.isExist(configPath) && !aOverwrite) return;

      FileLockHandler fileLockHandler = new FileLockHandler(new MBConfigFileHandler(), configPath);
      fileLockHandler.write(this);
    }
  }

  public static String getConfigFileName(String pwscategory, byte slave) {
    // The mask stops a negative byte from sign-extending: slave (byte)0xA0 with category "A" gives
    // "APWSCfg_a0.ini", and slave 5 gives "_5" with no leading zero.
    return pwscategory + PWS_CONFIG_PREFIX + "_" + Integer.toHexString(slave & 0xFF) + ".ini";
  }

  @Override
  public String getPSCategory() {
    return mPSCategory;
  }

  @Override
  public void setPSCategory(String category) {
    mPSCategory = category;
  }
}
