/*
 * Builds the motherboard's monitor items. Each [Item] header creates a new item config, numbered
 * in order of appearance, and the lines after it become its attributes. getNextState runs before
 * handle, so when the next [Item] or [Parameter] header arrives, mMonitorItem still holds the
 * previous item, and that item gets its per-category local index at that point. A [Parameter]
 * header moves on to PARAMETER_STATE, and a line holding [_ ends parsing. The counters live on the
 * one shared instance and persist between calls.
 */
package com.velvera.ssm.tmhealth.parser;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.monitoritem.MonitorItemOperatorEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemState implements ILineState {
  private static Logger logger = LoggerFactory.getLogger(ItemState.class);
  /**
   * Position of the next item across all categories. For items fan, temp, fan, the global indexes
   * are 0, 1, 2 and the local ones are 0, 0, 1.
   */
  private int mIndex = 0;
  private int mFanIndex = 0;
  private int mVoltageIndex = 0;
  private int mTempIndex = 0;
  private int mSwitchIndex = 0;
  private int mCurrentIndex = 0;
  private int mPowerIndex = 0;
  private MBConfigParser mParser = null;
  private IMonitorItemConfig mMonitorItem = null;

  public ItemState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
    logger.trace("{}", aLine);
    if (aLine.equalsIgnoreCase("[Item]")) {
      mMonitorItem = HWFactory.newMonitorItem();
      mMonitorItem.setGlobalIndex(mIndex);
      mIndex++;
      getParser().getMotherboard().addMonitorItem(mMonitorItem);
    } else {
      // Attribute lines rely on an earlier [Item] header. SystemState only switches here on that
      // header, so mMonitorItem is set by then.
      mMonitorItem.setAttribute(aLine);
    }
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.equalsIgnoreCase("[Item]")) {
      setLocalIndex();
      return getParser().ITEM_STATE.init(getParser());
    } else if (aLine.equalsIgnoreCase("[Parameter]")) {
      setLocalIndex();
      // All counters restart at zero once the item block ends.
      mIndex = 0;
      mFanIndex = 0;
      mVoltageIndex = 0;
      mTempIndex = 0;
      mSwitchIndex = 0;
      mCurrentIndex = 0;
      mPowerIndex = 0;
      return getParser().PARAMETER_STATE.init(getParser());
    } else if (aLine.indexOf("[_") >= 0) {
      logger.debug("Change to End State");
      return getParser().END_STATE.init(getParser());
    } else {
      return getParser().ITEM_STATE.init(getParser());
    }
  }

  /**
   * Gives the current item the next index within its category and increments that counter.
   * Categories outside the six cases get no local index.
   */
  private void setLocalIndex() {
    switch (MonitorItemOperatorEnum.parseString(mMonitorItem.getCategory())) {
      case FAN: {
        mMonitorItem.setLocalIndex(mFanIndex);
        mFanIndex++;
        break;
      }
      case VOLTAGE: {
        mMonitorItem.setLocalIndex(mVoltageIndex);
        mVoltageIndex++;
        break;
      }
      case TEMP: {
        mMonitorItem.setLocalIndex(mTempIndex);
        mTempIndex++;
        break;
      }
      case SWITCH: {
        mMonitorItem.setLocalIndex(mSwitchIndex);
        mSwitchIndex++;
        break;
      }
      case CURRENT: {
        mMonitorItem.setLocalIndex(mCurrentIndex);
        mCurrentIndex++;
        break;
      }
      case POWER: {
        mMonitorItem.setLocalIndex(mPowerIndex);
        mPowerIndex++;
        break;
      }
      default:
        break;
    }
  }

  @Override
  public ILineState init(MBConfigParser aParser) {
    mParser = aParser;
    return this;
  }

  @Override
  public MBConfigParser getParser() {
    return mParser;
  }
}
