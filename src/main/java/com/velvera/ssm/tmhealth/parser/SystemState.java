/*
 * Reads the [System] section. The header creates a fresh motherboard config named after the
 * parser's product name, and every later line up to [Item] is passed to it as an attribute.
 * ItemState and ParameterState later add to the motherboard set here.
 */
package com.velvera.ssm.tmhealth.parser;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemState implements ILineState {
  private static Logger logger = LoggerFactory.getLogger(SystemState.class);
  private MBConfigParser mParser = null;

  public SystemState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
    if (aLine.equalsIgnoreCase("[System]")) {
      IMotherboardConfig mbCfg = HWFactory.newMotherboard();
      getParser().setMotherboard(mbCfg);
      // Under wildcard matching, this is the name InitState took from the section header.
      getParser().getMotherboard().setName(getParser().getProductName());
    } else {
      getParser().getMotherboard().setAttribute(aLine);
    }
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.equalsIgnoreCase("[Item]")) {
      logger.debug("Change to Item State");
      return getParser().ITEM_STATE.init(getParser());
    } else {
      return getParser().SYSTEM_STATE.init(getParser());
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
