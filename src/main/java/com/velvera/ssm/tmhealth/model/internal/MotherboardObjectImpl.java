/*
 * Wraps one motherboard config and collects the monitor items, parameters and health chips that
 * belong to it. Most scalar properties read and write straight through to that config. add merges
 * another board object into this one, giving each of its items the next global index and a
 * per-category local index. addForMemDIMM builds temperature items and parameters for each DDR3
 * DIMM entry, all bound to one new chip. It then strips SWITCH items on that chip code. The class
 * also builds SNMP-style OIDs under a fixed prefix, writes itself to the super.ini path, and works
 * out the page register lazily from the data register.
 */
package com.velvera.ssm.tmhealth.model.internal;

import com.velvera.ssm.common.io.FileLockHandler;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.TMHealthConstants;
import com.velvera.ssm.tmhealth.chip.ChipEnum;
import com.velvera.ssm.tmhealth.chip.INativeChip;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.IParameterConfig;
import com.velvera.ssm.tmhealth.config.internal.MonitorItemConfigImpl;
import com.velvera.ssm.tmhealth.config.internal.ParameterConfigImpl;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig;
import com.velvera.ssm.tmhealth.model.IChipObject;
import com.velvera.ssm.tmhealth.model.IMonitorItemObject;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.IParameterObject;
import com.velvera.ssm.tmhealth.model.MBConfigFileHandler;
import com.velvera.ssm.tmhealth.model.MotherboardAdapter;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotherboardObjectImpl implements IMotherboardObject {
  private static Logger logger = LoggerFactory.getLogger(MotherboardObjectImpl.class);

  /**
   * Root of every OID built by getMonitorEntryOID and the column methods that call it.
   */
  public static final String ENTERPRISE_OID = "1.3.6.1.4.1.10876"; /* SM-OID prefix */

  /**
   * Motherboard's configure.
   */
  protected IMotherboardConfig mMBConfig = null;

  /**
   * Motherboard's config file path.
   */
  private String mMBReadFrom = null;

  /**
   * For DDR3 memory DIMM's configure.
   */
  private IMemDIMMConfig mMemDIMMConfig = null;

  /**
   * For DDR3 memory DIMM's config file path.
   */
  private String mMeMDIMMReadFrom = null;

  /**
   * Monitor items list for this motherboard.
   */
  private final List<IMonitorItemObject> mMonitorItems = new ArrayList<IMonitorItemObject>();

  /**
   * Parameter items for this motherboard.
   */
  private final Map<String, IParameterObject> mParameter = new LinkedHashMap<String, IParameterObject>();

  /**
   * Chips of this motherboard.
   */
  private final Map<String, IChipObject> mChips = new HashMap<String, IChipObject>();

  /**
   * Motherboard list.
   */
  private final List<IMotherboardObject> mMotherBoardObjectList = new ArrayList<IMotherboardObject>();

  /**
   * The model name of connected power supply.
   */
  private String mPSModelName = "";

  /**
   * For each power slave address, its firmware version.
   */
  private Map<Byte, String> mPSRevisionMap = new HashMap<Byte, String>();

  /**
   * Keyed by slave address, like mPSRevisionMap; getSBRevision returns an empty string for slaves
   * never set.
   */
  private Map<Byte, String> mSBRevisionMap = new HashMap<Byte, String>();
  /**
   * Slave address to name; getSBName returns an empty string for slaves never set.
   */
  private Map<Byte, String> mSBNameMap = new HashMap<Byte, String>();
  
  /**
   * The data category of power supply.
   */
  private String mPSCategory = "";

  /**
   * MotherboardImpl constructor.
   * 
   * @param aConfig
   *          The motherboard configure.
   */
  public MotherboardObjectImpl(IMotherboardConfig aConfig) {
    // Every delegating getter and setter reads through this reference, so the config passed in
    // must not be null.
    mMBConfig = aConfig;
  }

  @Override
  public void setName(String aName) {
    mMBConfig.setName(aName);
  }

  @Override
  public short getBusType() {
    return mMBConfig.getBusType();
  }

  @Override
  public int getDataReg() {
    return mMBConfig.getDataReg();
  }

  @Override
  public String getDescription() {
    return mMBConfig.getDescription();
  }

  @Override
  public void setDescription(String aDesc) {
    mMBConfig.setDescription(aDesc);
  }

  @Override
  public int getIndexReg() {
    return mMBConfig.getIndexReg();
  }

  @Override
  public String getName() {
    return mMBConfig.getName();
  }

  @Override
  public void setBusType(short aType) {
    mMBConfig.setBusType(aType);
  }

  @Override
  public void setDataReg(int aDataReg) {
    mMBConfig.setDataReg(aDataReg);
  }

  @Override
  public void setIndexReg(int aIndexReg) {
    mMBConfig.setIndexReg(aIndexReg);
  }

  @Override
  public void addMonitorItemObject(IMonitorItemObject aMonitorItems) {
    mMonitorItems.add(aMonitorItems);
  }

  @Override
  public List<IMonitorItemObject> getMonitorItemObjects() {
    // Returns the live list rather than a copy, and add and addForMemDIMM take its size minus one
    // as the last global index in use, so items added straight to it shift later numbering.
    return mMonitorItems;
  }

  @Override
  public IMonitorItemObject getMonitorItemObject(String aKey) {
    // Linear scan where the first case-insensitive key match wins; a null or unmatched key returns
    // null.
    for (IMonitorItemObject item : mMonitorItems) {
      if (item.getKey().equalsIgnoreCase(aKey)) {
        return item;
      }
    }

    return null;
  }

  @Override
  public String toString() {
    return mMBConfig.toString();
  }

  @Override
  public void addHealthChip(String aKey, IChipObject aChip) {
    // A repeated key replaces the earlier chip, because the map is a HashMap.
    mChips.put(aKey, aChip);
  }

  @Override
  public List<IChipObject> getHealthChips() {
    // Copied so callers cannot change the map, but the order follows HashMap iteration and is not
    // defined.
    return new ArrayList<IChipObject>(mChips.values());
  }

  @Override
  public void addParameterObject(IParameterObject aParameterObj) {
    // Keys are upper-cased with Locale.ENGLISH so lookups ignore case the same way under any
    // default locale. A repeated key replaces the value but keeps its original insertion position
    // in the LinkedHashMap.
    mParameter.put(aParameterObj.getKey().toUpperCase(Locale.ENGLISH), aParameterObj);
  }

  @Override
  public List<IParameterObject> getParameterObjects() {
    return new ArrayList<IParameterObject>(mParameter.values());
  }

  @Override
  public IParameterObject getParameterObject(String aKey) {
    if (aKey == null) {
      return null;
    }

    // Applies the same upper-casing as addParameterObject, so "ddrtemp1h" finds a parameter stored
    // as "DDRTEMP1H".
    return mParameter.get(aKey.toUpperCase(Locale.ENGLISH));
  }

  @Override
  public IChipObject getHealthChip(String aKey) {
    return mChips.get(aKey);
  }

  @Override
  public boolean hasHealthChip(String aKey) {
    return mChips.containsKey(aKey);
  }

  @Override
  public boolean getI2CConnector() {
    return mMBConfig.getI2CConnector();
  }

  @Override
  public void setI2CConnector(boolean aI2CConnector) {
    mMBConfig.setI2CConnector(aI2CConnector);
  }

  @Override
  public void addAll(List<IMotherboardObject> aMBList) {
    for (IMotherboardObject mbObj : aMBList) {
      logger.debug("Add a mb:" + mbObj.getName());

      add(mbObj);
    }
  }

  /**
   * Records the child board, then appends its items, parameters and chips. Items get new indices
   * that continue from what is already held. For parameters and chips, later keys replace earlier
   * ones.
   */
  @Override
  public void add(IMotherboardObject aMBObject) {
    //Add to mother board list.
    mMotherBoardObjectList.add(aMBObject);

    //Get current globalIndex
    int globalIndex = getMonitorItemObjects().size() - 1;

    //Add monitor items
    {
      // The counts are taken before any new item is appended, so local indices continue from the
      // existing ones. With 5 items held, 2 of them FAN, a child holding 3 fans gives those fans
      // global 5, 6, 7 and local 2, 3, 4.
      MotherboardAdapter adapter = new MotherboardAdapter(this);
      int numberOfFan = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.FAN);
      int numberOfVoltage = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.VOLTAGE);
      int numberOfSwitch = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.SWITCH);
      int numberOfTemp = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.TEMP);
      int numberOfCurrent = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.CURRENT);
      int numberOfPower = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.POWER);
      logger.debug("Old globalIndex: {}", globalIndex);

      for (IMonitorItemObject itemObj : aMBObject.getMonitorItemObjects()) {
        globalIndex++;
        logger.debug("Add a item: {} with globalIndex: {}", itemObj.getName(), globalIndex);
        // Changes the child's own item config in place, since the same item objects are now shared
        // by both boards.
        itemObj.getConfig().setGlobalIndex(globalIndex); //update global index in a motherboard.

        // An item that falls to the default branch still gets its global index and is appended,
        // but keeps whatever local index its config already had.
        switch (MonitorItemOperatorEnum.parseString(itemObj.getCategory())) {
        case FAN: {
          itemObj.getConfig().setLocalIndex(numberOfFan);
          numberOfFan++;
          break;
        }
        case VOLTAGE: {
          itemObj.getConfig().setLocalIndex(numberOfVoltage);
          numberOfVoltage++;
          break;
        }
        case TEMP: {
          itemObj.getConfig().setLocalIndex(numberOfTemp);
          numberOfTemp++;
          break;
        }
        case SWITCH: {
          itemObj.getConfig().setLocalIndex(numberOfSwitch);
          numberOfSwitch++;
          break;
        }
        case CURRENT: {
          itemObj.getConfig().setLocalIndex(numberOfCurrent);
          numberOfCurrent++;
          break;
        }
        case POWER: {
          itemObj.getConfig().setLocalIndex(numberOfPower);
          numberOfPower++;
          break;
        }
        default:
            break;
        }
        // Appending one item per increment keeps the list size one above the last global index,
        // which the next add relies on.
        addMonitorItemObject(itemObj);
      }
    }

    //Add parameter
    for (IParameterObject paramObj : aMBObject.getParameterObjects()) {
      addParameterObject(paramObj);
    }

    //Add chip
    for (IChipObject chipObj : aMBObject.getHealthChips()) {
      // Chips are re-keyed by their own getKey, not by whatever key the child stored them under.
      addHealthChip(chipObj.getKey(), chipObj);
    }
  }

  @Override
  public String getSystem() {
    return mMBConfig.getSystem();
  }

  @Override
  public void setSystem(String aSystem) {
    mMBConfig.setSystem(aSystem);
  }

  @Override
  public String getMBReadFrom() {
    return mMBReadFrom;
  }

  @Override
  public void setMBReadFrom(String aFileName) {
    mMBReadFrom = aFileName;
  }

  @Override
  public String getMemDIMMReadFrom() {
    return mMeMDIMMReadFrom;
  }

  @Override
  public void setMemDIMMReadFrom(String aFileName) {
    mMeMDIMMReadFrom = aFileName;
  }

  @Override
  public void saveToSuperD(boolean aOverwrite) throws IOException {
    // Locks on this object, so two saves through the same board run one after the other.
    synchronized (this) {
      // When the file already exists and overwrite is false, nothing is written.
      if (FileUtil.isExist(TMHealthConstants.SUPERD_INI_FULL_PATH) == true && aOverwrite == false) {
        return;
      }

      // MBConfigFileHandler turns this board into the file content that the handler writes to the
      // super.ini path.
      FileLockHandler fileLockHandler = new FileLockHandler(new MBConfigFileHandler(), TMHealthConstants.SUPERD_INI_FULL_PATH);
      fileLockHandler.write(this);
    }

  }

  @Override
  public String getEnterpriseOID() {
    return ENTERPRISE_OID;
  }

  @Override
  public String getMonitorEntryOID(int aIndex) {
    // The zero-based index becomes one-based here: index 0 gives prefix + ".2.1.1.1.1", and
    // getReadingOID(4) gives prefix + ".2.1.1.1.5.4".
    StringBuilder sb = new StringBuilder(getEnterpriseOID());
    sb.append(".2.1.1.1.").append(aIndex + 1);

    return sb.toString();
  }

  @Override
  public String getMonitorIndexOID(int aIndex) {
    // The methods from here down each append a fixed column number, .1 through .10, to the same
    // entry OID.
    return getMonitorEntryOID(aIndex) + ".1";
  }

  @Override
  public String getNameOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".2";
  }

  @Override
  public String getTypeOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".3";
  }

  @Override
  public String getReadingOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".4";
  }

  @Override
  public String getHighLimitOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".5";
  }

  @Override
  public String getLowLimitOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".6";
  }

  @Override
  public String getMaxReadingOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".7";
  }

  @Override
  public String getMinReadingOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".8";
  }

  @Override
  public String getDivisorOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".9";
  }

  @Override
  public String getIsMonitorOID(int aIndex) {
    return getMonitorEntryOID(aIndex) + ".10";
  }

  @Override
  public int getCoreTempChipCode() {
    return mMBConfig.getCoreTempChipCode();
  }

  @Override
  public void setCoreTempChipCode(int aCoreTempChipCode) {
    mMBConfig.setCoreTempChipCode(aCoreTempChipCode);
  }

  @Override
  public int getThermalGuideChipType() {
    return mMBConfig.getThermalGuideChipType();
  }

  @Override
  public void setThermalGuideChipType(int aThermalGuideChipType) {
    mMBConfig.setThermalGuideChipType(aThermalGuideChipType);
  }

  @Override
  public int getW83793GTempLevelType() {
    return mMBConfig.getW83793GTempLevelType();
  }

  @Override
  public void setW83793GTempLevelType(int aTempLevelType) {
    mMBConfig.setW83793GTempLevelType(aTempLevelType);
  }

  @Override
  public boolean isSupportDDR3DIMM() {
    return mMBConfig.isSupportDDR3DIMM();
  }

  @Override
  public IMemDIMMConfig getMemDIMMConfig() {
    return mMemDIMMConfig;
  }

  /**
   * Stores the DIMM config. For each DIMM item it builds a TEMP monitor item and a matching
   * parameter, both bound to one new DDR3 chip object. It then copies the DIMM GPIO string into
   * the board config and finally removes SWITCH items with that chip code, along with their
   * parameters and chip.
   */
  @Override
  public void addForMemDIMM(IMemDIMMConfig aMemDIMMConfig) {      
    mMemDIMMConfig = aMemDIMMConfig;

    //Get current globalIndex.
    int globalIndex = getMonitorItemObjects().size() - 1;

    //Add monitor item, parameter and chip into MBObject.
    {
      // Counts the TEMP items already held, so DIMM temperatures continue the TEMP local
      // numbering.
      MotherboardAdapter adapter = new MotherboardAdapter(this);
      int numberOfTemp = adapter.getNumberOfMonitorItems(MonitorItemOperatorEnum.TEMP);

      logger.debug("Old globalIndex before add for DDR3 memory DIMM:" + globalIndex);
      INativeChip ichip = HWFactory.newInternalChip(ChipEnum.MEMDIMM_DDR3.getValue());
      IChipObject chipObj = new ChipObjectImpl(ichip, Integer.toHexString(ChipEnum.MEMDIMM_DDR3.getValue()), this);
      // The chip is keyed by the hex string of its code, so it replaces any chip already stored
      // under that key.
      addHealthChip(Integer.toHexString(ChipEnum.MEMDIMM_DDR3.getValue()), chipObj);

      for (IMemDIMMItemConfig itemCfg : aMemDIMMConfig.getMemDIMMItems()) {
        globalIndex++;
        logger.debug("Add a DDR3 memory DIMM item:" + itemCfg.getDescription() + " with globalIndex:" + globalIndex);

        //Add monitor item
        {
          IMonitorItemConfig monitorItemCfg = new MonitorItemConfigImpl();
          {
            monitorItemCfg.setBusType((byte) 8);
            monitorItemCfg.setCategory("TEMP");
            monitorItemCfg.setChipCode(ChipEnum.MEMDIMM_DDR3.getValue());
            monitorItemCfg.setComponentName(itemCfg.getDescription());

            monitorItemCfg.setLocalIndex(numberOfTemp);
            monitorItemCfg.setMonitor(true);
            monitorItemCfg.setName(itemCfg.getDescription() + " Temp");
            // The DIMM mux value goes into the offset field; casting to short keeps only its low
            // 16 bits.
            monitorItemCfg.setOffset((short) itemCfg.getMux());
            monitorItemCfg.setSlave(itemCfg.getSlave());
          }
          IMonitorItemObject monitorItem = new MonitorItemObjectImpl(monitorItemCfg);
          {
            monitorItem.getConfig().setGlobalIndex(globalIndex);
            // The local index is set before the increment, but the ID and the parameter name use
            // the incremented value. With 2 TEMP items already held, the first DIMM gets local
            // index 2, ID "Item_DDRTEMP3" and parameter "DDRTEMP3H".
            monitorItem.getConfig().setLocalIndex(numberOfTemp);
            numberOfTemp++;
            monitorItem.getConfig().setID("Item_DDRTEMP" + numberOfTemp);
            monitorItem.setChip(chipObj);
          }
          //Add parameter
          String paraDDRName = "DDRTEMP" + numberOfTemp + "H";
          {
            IParameterConfig paramCfg = new ParameterConfigImpl();
            paramCfg.setName(paraDDRName);
            // The DIMM's index is stored as the parameter offset.
            paramCfg.setOffset((short) itemCfg.getIndex());
            monitorItemCfg.setParaIndex1(paraDDRName);
            IParameterObject paramObj = new ParameterObjectImpl(paramCfg);
            monitorItem.setParaIndex1(paramObj);
            addParameterObject(paramObj);
          }

          // The item is registered both with the chip and with the board, so any removal has to
          // undo both links, as the loop below does for SWITCH items.
          chipObj.addMonitorItem(monitorItem);
          addMonitorItemObject(monitorItem);
        }
      }

      //Update GPIO.
      mMBConfig.setGpio(aMemDIMMConfig.getGpioString());
      logger.debug("aMemDIMMConfig.getGpioString()={}", aMemDIMMConfig.getGpioString());
    }

    //Remove monitor item, parameter and chip from MBObject.
    {
      // Removes through the iterator so the list can shrink while it is being walked. The items
      // added above are all TEMP and so are never matched here.
      Iterator<IMonitorItemObject> iter = mMonitorItems.iterator();
      while (iter.hasNext()) {
        IMonitorItemObject item = iter.next();
        if (item.getCategory().equalsIgnoreCase("SWITCH") == true
          && item.getChipCode() == ChipEnum.MEMDIMM_DDR3.getValue()) {
          String para1 = item.getParaIndex1().getName();
          String para2 = item.getParaIndex2().getName();
          logger.debug("Parameters=({},{})", para1, para2);

          // Drops the parameters named by the item's first and second parameter slots from the
          // parameter map.
          mParameter.remove(para1);
          mParameter.remove(para2);

          // Detaches the item from its chip, then drops the chip stored under that chip's key
          // before removing the item itself.
          item.getChip().removeMonitorItem(item);
          mChips.remove(item.getChip().getKey());
          iter.remove();
        }
      }
    }
  }

  @Override
  public String getGpio() {
    return mMBConfig.getGpio();
  }

  @Override
  public byte getHighGpio() {
    return mMBConfig.getHighGpio();
  }

  @Override
  public byte getLowGpio() {
    return mMBConfig.getLowGpio();
  }

  @Override
  public String getPSModelName() {
    return mPSModelName;
  }

  @Override
  public void setPSModelName(String psModel) {
    this.mPSModelName = psModel;
  }

  @Override
  public void setPSModelRevision(byte slave, String revision) {
    mPSRevisionMap.put(slave, revision);
  }

  @Override
  public String getPSModelRevision(byte slave) {
    // An unknown slave returns an empty string rather than null.
    if (mPSRevisionMap.containsKey(slave)) {
      return mPSRevisionMap.get(slave);
    }

    return "";
  }

  /**
   * Get power supply slave addresses.
   */
  @Override
  public List<Byte> getPSModelSlaveList() {
    //Create power slaves' list.
    List<Byte> slavesList = new ArrayList<Byte>();
    // Collects the slave of each power-supply sensor once, in order of first appearance. The int
    // slave is narrowed to a byte, so 200 becomes -56.
    for (IMonitorItemObject monitorItemObj : mMonitorItems) {
      if (monitorItemObj.isPSSensor() == true) {
        //Add power slave into list.
        byte b = (byte) monitorItemObj.getSlave();
        if (slavesList.indexOf(Byte.valueOf(b)) == -1) {
          slavesList.add(b);
        }
      }
    }

    return slavesList;
  }

  @Override
  public String getPSCategory() {
    return mPSCategory;
  }

  @Override
  public void setPSCategory(String category) {
    this.mPSCategory = category;
  }

  public List<IMotherboardObject> getMotherBoardObjectList() {
    return mMotherBoardObjectList;
  }

  @Override
  public String getSBRevision(byte aSlave) {
    if (mSBRevisionMap.containsKey(Byte.valueOf(aSlave))) {
      return mSBRevisionMap.get(Byte.valueOf(aSlave));
    }

    return "";
  }

  @Override
  public String getSBName(byte aSlave) {
    if (mSBNameMap.containsKey(Byte.valueOf(aSlave))) {
      return mSBNameMap.get(Byte.valueOf(aSlave));
    }

    return "";
  }

  @Override
  public void setSBRevision(byte aSlave, String aRevision) {
    mSBRevisionMap.put(aSlave, aRevision);
  }

  @Override
  public void setSBName(byte aSlave, String aName) {
    mSBNameMap.put(aSlave, aName);
  }

  @Override
  public List<Byte> getSBModuleSlaveList() {
    List<Byte> slavesList = new ArrayList<Byte>();
    // Same de-duplicating walk as getPSModelSlaveList, but over SB sensors.
    for (IMonitorItemObject monitorItemObj : mMonitorItems) {
      if (monitorItemObj.isSBSensor() == true) {
        //Add SB slave into list.
        byte b = (byte) monitorItemObj.getSlave();
        if (slavesList.indexOf(Byte.valueOf(b)) == -1) {
          slavesList.add(Byte.valueOf(b));
        }
      }
    }

    return slavesList;
  }

  /**
   * Null means not yet worked out, -1 means no page register, and any other value is the register
   * itself; setPageReg can override it at any time.
   */
  private Integer mPageReg = null;
  /**
   * When nothing is cached, returns true if any held item's chip code is in the list. Otherwise it
   * returns true for any cached value other than -1.
   */
  private boolean isSupportPageReg() {
    if (mPageReg == null) {
      //Chip codes that need a page register.
      List<Integer> supportedChipCodeList = Arrays.asList(new Integer[]{41});
      for (Iterator<IMonitorItemObject> iter = mMonitorItems.iterator(); iter.hasNext();) {
        IMonitorItemObject item = iter.next();
        if (supportedChipCodeList.indexOf(Integer.valueOf(item.getChipCode())) != -1) {
          //The sensor's chip needs a page register.
          return true;
        }
      }
    } else if (mPageReg.intValue() != -1){
      return true;
    }

    return false;
  }

  @Override
  public int getPageReg() {
    if (mPageReg == null) {
      if (isSupportPageReg() == true) {
        // The page register sits one below the data register, so a data register of 47 gives 46.
        // The result is cached, and items added later do not change it unless setPageReg resets
        // it.
        mPageReg = getDataReg() - 1;
      } else {
        mPageReg = -1;
      }
    }

    return mPageReg;
  }

  @Override
  public void setPageReg(int aPageReg) {
    mPageReg = aPageReg;
  }

  @Override
  public List<File> getConfigList() {
    List<File> configFilelist = new ArrayList<File>();

    // Each merged child adds its own config files first, and the super.ini path goes last. A board
    // with no children returns only that path.
    for (IMotherboardObject object : getMotherBoardObjectList()) {
      configFilelist.addAll(object.getConfigList());
    }

    //The context of super.ini is implemented by FileHanlder, thus only get super.ini file path.
    configFilelist.add(new File(TMHealthConstants.SUPERD_INI_FULL_PATH));
    return configFilelist;
  }

}
