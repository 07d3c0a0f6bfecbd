/*
 * Waits inside the matched product section, ignoring every line, until a [System] header moves the
 * parser to SYSTEM_STATE, which then handles that header.
 */
package com.velvera.ssm.tmhealth.parser;

public class ProductState implements ILineState {
  private MBConfigParser mParser = null;

  public ProductState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    // The comparison ignores case, so [system] also matches.
    if (aLine.equalsIgnoreCase("[System]")) {
      return getParser().SYSTEM_STATE.init(getParser());
    } else {
      return getParser().PRODUCT_STATE.init(getParser());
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
