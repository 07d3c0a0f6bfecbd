/*
 * Terminal state of the DIMM parser, reached from the item list on a line holding [_. It ignores
 * every later line and never leaves.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

public class EndState implements ILineState {
  private MemDIMMConfigParser mParser = null;

  public EndState(MemDIMMConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    return getParser().END_STATE;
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
