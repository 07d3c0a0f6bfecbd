/*
 * Holds the motherboard object for the detected board model and the adapter built around it, and
 * answers health queries by delegating to them. newMBObj (or setMBObj) must run before the getters
 * return anything but empty strings, empty lists or null. Failures during detection are not
 * thrown; they are logged, collected in exs and signalled through isErrorFlag, which callers read
 * through isErrorFlag() and dumpExceptions().
 */
package com.velvera.ssm.dao.health.internal;

import com.velvera.ssm.dao.health.IModelObj;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;
import com.velvera.ssm.tmhealth.model.BusInitializationException;
import com.velvera.ssm.tmhealth.model.I2CException;
import com.velvera.ssm.tmhealth.model.IMotherboardObject;
import com.velvera.ssm.tmhealth.model.MBObjectFactory;
import com.velvera.ssm.tmhealth.model.MotherboardAdapter;
import com.velvera.ssm.tmhealth.model.MotherboardModelNotExistException;
import com.velvera.ssm.tmhealth.monitoritem.IMonitorItemOperator;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelObj implements IModelObj {

  /**
   * Collects every exception caught here; newMBObj appends without clearing, so failures from
   * repeated calls accumulate until setMBExceptions replaces the list.
   */
  private List<Exception> exs = new ArrayList<>();
  private IMotherboardObject mMBObj = null;
  private MotherboardAdapter mMBAdapter = null;

  private static Logger logger = LoggerFactory.getLogger(ModelObj.class);

  /**
   * Cleared at the start of each newMBObj and set by any exception it catches; saveToSuperD
   * failures are recorded in exs but do not set it.
   */
  boolean isErrorFlag = false;

  @Override
  public void newMBObj() {
    try {
      isErrorFlag = false;
      String modelName = this.getMBModelName();
      logger.debug("The mother board is " + modelName);
      mMBObj = MBObjectFactory.create(this.getClass().getClassLoader(), modelName);

      if (mMBObj != null) {
        mMBAdapter = new MotherboardAdapter(mMBObj);
      }
      // Runs after the adapter is built, so a failure here still leaves mMBObj and mMBAdapter in
      // place while the error flag is set.
      HWFactory.detectI2C();
    } catch (MotherboardModelNotExistException e) {
      logger.debug(e.getMessage());
      exs.add(e);
      isErrorFlag = true;
    } catch (BusInitializationException e) {
      logger.debug(e.getMessage());
      exs.add(e);
      isErrorFlag = true;
    } catch (MBVersionHistoryDefinitionException e) {
      logger.debug(e.getMessage());
      exs.add(e);
      isErrorFlag = true;
    } catch (I2CException e) {
      logger.debug(e.getMessage());
      exs.add(e);
      isErrorFlag = true;
    } catch (RuntimeException e) {
      logger.error("Unhandle runtime exception:", e);
      exs.add(e);
      isErrorFlag = true;
    } catch (Exception e) {
      logger.error("Unhandle exception:", e);
      exs.add(e);
      isErrorFlag = true;
    }
  }

  /**
   * Protected so a subclass can supply the model name without querying HWFactory.
   */
  protected String getMBModelName() {
    return HWFactory.getMBModel();
  }

  public MotherboardAdapter getMotherboardAdapter() {
    return mMBAdapter;
  }

  @Override
  public String getPSModelName() {
    // Each of these getters returns an empty string rather than null until a motherboard object
    // exists.
    if (null == mMBObj) {
      return "";
    }
    return mMBObj.getPSModelName();
  }

  @Override
  public String getPSModelRevision(byte slave) {
    if (null == mMBObj) {
      return "";
    }
    return mMBObj.getPSModelRevision(slave);
  }

  @Override
  public String getPSModelType() {
    if (null == mMBObj) {
      return "";
    }
    return mMBObj.getPSCategory();
  }

  @Override
  public String getSBName(byte slave) {
    if (null == mMBObj) {
      return "";
    }
    return mMBObj.getSBName(slave);
  }

  @Override
  public String getSBRevision(byte slave) {
    if (null == mMBObj) {
      return "";
    }
    return mMBObj.getSBRevision(slave);
  }

  @Override
  public List<IMonitorItemOperator> getAllMonitorItems() {
    ArrayList<IMonitorItemOperator> items = new ArrayList<>();

    // An empty list comes back here only when both are null; otherwise the adapter supplies the
    // items.
    if ((null == mMBObj) && (null == mMBAdapter)) {
      return items;
    }

    try {
      List<IMonitorItemOperator> oItems = mMBAdapter.getAllItems();

      // Copy into a new list so callers don't hold the adapter's list.
      for (IMonitorItemOperator item : oItems) {
        items.add(item);
      }
    } catch (Exception ex) {
    }
    return items;
  }

  @Override
  public void redetect() {
    // Only drops the factory's configuration; mMBObj and mMBAdapter are left as they are.
    MBObjectFactory.removeConfig();
  }

  @Override
  public void reset() {
    // Clears the chassis intrusion switch; a missing adapter or sensor, or a ChipException, is
    // logged and the method returns without throwing.
    try {
      if (null == mMBAdapter) {
        logger.error("Can't get motherboard adapter.");
        return;
      }
      ISwitchObject chassisIntrusion = mMBAdapter.getChassisIntusionSensor();
      if (null == chassisIntrusion) {
        logger.error("Can't get chassis intrusion sensor.");
        return;
      }
      logger.debug("Chassis intrusion sensor: {}", chassisIntrusion.getKey());

      logger.info("Clear chassis intrusion.");
      chassisIntrusion.reset();
    } catch (ChipException ex) {
      logger.error("Reset switch fail.", ex);
    }
  }

  @Override
  public boolean isErrorFlag() {
    if (isErrorFlag) {
      return true;
    }

    return false;
  }

  @Override
  public List<Exception> dumpExceptions() {
    // Returns the live list, not a copy, so later failures appear in it too.
    return exs;
  }

  @Override
  public void saveToSuperD(boolean isSave) {
    if (null != mMBObj) {
      try {
        mMBObj.saveToSuperD(isSave);
      } catch (IOException e) {
        // Recorded without setting isErrorFlag.
        exs.add(e);
      }
    }
  }

  @Override
  public void setMBObj(IMotherboardObject aMBObj) {
    // The adapter is rebuilt only for a non-null object, so passing null leaves the previous
    // adapter in place.
    mMBObj = aMBObj;
    if (null != mMBObj) {
      mMBAdapter = new MotherboardAdapter(mMBObj);
    }
  }

  @Override
  public void setMBExceptions(List<Exception> aExs) {
    // Replaces the list rather than appending to it; a non-empty list sets the flag, and an empty
    // one leaves the flag unchanged.
    exs = aExs;
    if (exs.size() > 0) {
      isErrorFlag = true;
    }
  }

  @Override
  public IMonitorItemOperator getMonitorItem(String aKey) {
    // Returns null when no adapter has been built.
    if (null == mMBAdapter) {
      return null;
    }
    return mMBAdapter.getMonitorItem(aKey);
  }

}
