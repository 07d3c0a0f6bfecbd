/*
 * Skips lines until the product's section header appears, then hands control to PRODUCT_STATE.
 * With wildcards allowed, the first header of the form [_name_] is accepted and its name becomes
 * the parser's product name.
 */
package com.velvera.ssm.tmhealth.parser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitState implements ILineState {
  private MBConfigParser mParser = null;
  private static Logger logger = LoggerFactory.getLogger(InitState.class);

  public InitState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    boolean isAllowWildcard = mParser.isAllowWildcard();
    String trimLine = aLine.trim();
    // With wildcards on, any line bracketed by [_ and _] matches. Otherwise the line must start
    // with [_ and contain [_name_] for the configured name.
    if ((isAllowWildcard && (trimLine.startsWith("[_") && trimLine.endsWith("_]"))) ||
        (aLine.startsWith("[_") && aLine.indexOf("[_" + mParser.getProductName() + "_]") >= 0)) {
      if (isAllowWildcard) {
        int start = trimLine.indexOf("[_");
        int end = trimLine.lastIndexOf("_]");
        // Both match paths require a leading [_, so start is 0. For [_ABC_], end is 5 and the name
        // becomes ABC.
        mParser.setProductName(trimLine.substring(start + 2, end - start));
      }
      return getParser().PRODUCT_STATE.init(getParser());
    } else {
      return getParser().INIT_STATE.init(getParser());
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
