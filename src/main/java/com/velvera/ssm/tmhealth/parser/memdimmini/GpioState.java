/*
 * Handles a single GPIO: line. It builds a GPIO config from the line and copies its high and low
 * values onto the parser's DIMM config, then keeps the config only until the next call. Whatever
 * line follows is routed to ITEM_STATE.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.memddr.IGpioConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GpioState implements ILineState {
  private static Logger logger = LoggerFactory.getLogger(GpioState.class);
  private MemDIMMConfigParser mParser = null;
  private IGpioConfig mGpio = null;

  public GpioState(MemDIMMConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
    mGpio = HWFactory.newGpio();
    mGpio.setAttribute(aLine);
    logger.debug("aLine={}", aLine);
    getParser().getMemDIMM().setHighGpio(mGpio.getHighGpio());
    getParser().getMemDIMM().setLowGpio(mGpio.getLowGpio());
  }

  @Override
  public ILineState getNextState(String aLine) {
    // ITEM_STATE is returned without init, which would only rebind the same parser.
    return getParser().ITEM_STATE;
  }

  @Override
  public ILineState init(MemDIMMConfigParser aParser) {
    mParser = aParser;
    return this;
  }

  @Override
  public MemDIMMConfigParser getParser() {
    return mParser;
  }

}
