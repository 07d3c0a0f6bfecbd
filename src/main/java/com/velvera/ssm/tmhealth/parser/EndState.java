/*
 * Terminal state of the motherboard parser. Once the parser enters it, it ignores every later line
 * and never leaves.
 */
package com.velvera.ssm.tmhealth.parser;

public class EndState implements ILineState {
  private MBConfigParser mParser = null;

  public EndState(MBConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    // Returns the shared instance without calling init, so the parser reference stays as it is.
    return getParser().END_STATE;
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
