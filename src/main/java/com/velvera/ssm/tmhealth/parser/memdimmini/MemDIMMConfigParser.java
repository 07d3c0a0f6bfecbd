/*
 * Line-driven state machine that reads one product's DIMM section into an IMemDIMMConfig. parse
 * cleans a line, asks the current state for the next one, then lets that state handle the line.
 * Flow runs from INIT to PRODUCT on the product header, then to GPIO for a GPIO: line or ITEM for
 * other lines, and to END once an item line holds [_.
 */
package com.velvera.ssm.tmhealth.parser.memdimmini;

import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;

public class MemDIMMConfigParser {
  private String mFilePath = "";
  public ILineState PRODUCT_STATE = new ProductState(this);
  public ILineState GPIO_STATE = new GpioState(this);
  public ILineState ITEM_STATE = new ItemState(this);
  public ILineState END_STATE = new EndState(this);
  public ILineState INIT_STATE = new InitState(this);
  public IMemDIMMConfig mMemDIMM = null;
  /**
   * Declared after INIT_STATE and mMemDIMM: init creates the DIMM config a first header line fills.
   */
  private ILineState mState = INIT_STATE.init(this);
  private int mLineNum;
  private String mProductName = null;

  /**
   * The product name is required here; only a [_name_] header with that exact name opens the
   * section.
   */
  public MemDIMMConfigParser(String aProductName) {
    mProductName = aProductName;
  }

  public IMemDIMMConfig getMemDIMM() {
    return mMemDIMM;
  }

  public void setMemDIMM(IMemDIMMConfig aMemDIMM) {
    mMemDIMM = aMemDIMM;
  }

  public String getFilePath() {
    return mFilePath;
  }

  public void setFilePath(String aFilePath) {
    mFilePath = aFilePath;
  }

  public void parse(String aLine) {
    mLineNum++;
    String line = removeComment(aLine);
    line = line.replaceAll("\t", " ").trim();
    // Blank lines and lines that start with # are dropped before any state sees them.
    if ((line.indexOf("#") == 0) || line.length() == 0) {
    } else {
      mState = mState.getNextState(line);
      mState.handle(line);
    }
  }

  public ILineState getState() {
    return mState;
  }

  public String getProductName() {
    return mProductName;
  }

  public void setProductName(String aProductName) {
    this.mProductName = aProductName;
  }

  private String removeComment(String line) {
    int i = line.indexOf(";");
    if (i > 0) {
      return line.substring(0, i);
    } else {
      return line;
    }
  }

}
