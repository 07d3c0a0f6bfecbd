/*
 * Turns every line it handles into a new DIMM item config added to the parser's DIMM config. A
 * line containing [_ anywhere ends the list and moves to END_STATE.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMItemConfig;

public class ItemState implements ILineState {
  private MemDIMMConfigParser mParser = null;
  private IMemDIMMItemConfig mMemDIMMItem = null;

  public ItemState(MemDIMMConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
    // No header is needed: one line is one item, including a GPIO: line that arrives while in this
    // state.
    mMemDIMMItem = HWFactory.newMemDIMMItem();
    mMemDIMMItem.setAttribute(aLine);
    getParser().getMemDIMM().addMemDIMMItem(mMemDIMMItem);
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.indexOf("[_") >= 0) {
      return getParser().END_STATE.init(getParser());
    } else {
      return getParser().ITEM_STATE.init(getParser());
    }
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
