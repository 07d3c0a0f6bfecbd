/*
 * Collects parameter sections after the item list. Each [Parameter] header creates a parameter
 * config added to the motherboard, and later lines set its attributes. Any line containing [_
 * switches to END_STATE; all other lines, including further [Parameter] headers, stay here.
 */
package com.velvera.ssm.tmhealth.parser;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.IParameterConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParameterState implements ILineState {
  private static Logger logger = LoggerFactory.getLogger(ParameterState.class);
  private MBConfigParser mParser = null;
  private IParameterConfig mParameter = null;

  public ParameterState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
    if (aLine.equalsIgnoreCase("[Parameter]")) {
      mParameter = HWFactory.newParameter();
      getParser().getMotherboard().addParameter(mParameter);
    } else {
      // ItemState only switches here on a [Parameter] header, so mParameter is created before any
      // attribute line arrives.
      mParameter.setAttribute(aLine);
    }
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.indexOf("[_") >= 0) {
      logger.debug("Change to End State");
      return getParser().END_STATE.init(getParser());
    } else {
      return getParser().PARAMETER_STATE.init(getParser());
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
