/*
 * Entered on the product header. The next line goes to GPIO_STATE if it starts with GPIO:, stays
 * here if it starts with [_, and is otherwise treated as an item.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

public class ProductState implements ILineState {
  private MemDIMMConfigParser mParser = null;

  public ProductState(MemDIMMConfigParser aParser) {
    mParser = aParser;
  }

  @Override
  public void handle(String aLine) {
  }

  @Override
  public ILineState getNextState(String aLine) {
    if (aLine.startsWith("[_")) {
      return getParser().PRODUCT_STATE.init(getParser());
    } else if (aLine.indexOf("GPIO:") == 0) {
      return getParser().GPIO_STATE.init(getParser());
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
