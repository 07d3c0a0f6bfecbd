/*
 * Skips lines until one starts with [_ and contains [_name_] for the parser's product name, then
 * moves to PRODUCT_STATE. No wildcard matching is done here.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

import com.velvera.ssm.tmhealth.HWFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitState implements ILineState {
  private static Logger logger = LoggerFactory.getLogger(InitState.class);
  private MemDIMMConfigParser mParser = null;

  public InitState(MemDIMMConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.startsWith("[_") && aLine.indexOf("[_" + mParser.getProductName() + "_]") >= 0) {
      return getParser().PRODUCT_STATE.init(getParser());
    } else {
      return getParser().INIT_STATE.init(getParser());
    }
  }

  @Override
  public ILineState init(MemDIMMConfigParser aParser) {
    mParser = aParser;
    logger.debug("initState initial...");
    // Each call replaces the DIMM config. Every skipped line before the header discards the
    // previous config, and the header finds a fresh one.
    mParser.setMemDIMM(HWFactory.newMemDIMM());
    return this;
  }

  @Override
  public MemDIMMConfigParser getParser() {
    return mParser;
  }
}
