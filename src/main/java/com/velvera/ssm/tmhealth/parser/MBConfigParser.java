/*
 * Line-driven state machine that reads a motherboard configuration into an IMotherboardConfig.
 * Each parse call cleans one line, asks the current state for the next state, then lets that state
 * handle the same line, so a section header is handled by the state it opens. States run INIT,
 * PRODUCT, SYSTEM, ITEM, then PARAMETER or END, and END absorbs every later line. Each state
 * object is created once per parser and reused; init only rebinds the parser.
 */
package com.velvera.ssm.tmhealth.parser;

import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.MBConfigFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBConfigParser {
  private static Logger logger = LoggerFactory.getLogger(MBConfigFactory.class);
  private String mFilePath = "";
  /**
   * These initializers pass this before the constructor body runs. INIT_STATE must be declared
   * before mState, which reads it.
   */
  public ILineState PRODUCT_STATE = new ProductState(this);
  public ILineState SYSTEM_STATE = new SystemState(this);
  public ILineState ITEM_STATE = new ItemState(this);
  public ILineState PARAMETER_STATE = new ParameterState(this);
  public ILineState END_STATE = new EndState(this);
  public ILineState INIT_STATE = new InitState(this);
  public IMotherboardConfig mMotherMoard = null;
  private ILineState mState = INIT_STATE;
  private int mLineNum;
  private String mProductName = null;
  private boolean mAllowWildcard = false;

  /**
   * With no product name given, wildcard matching is on and the first [_name_] header decides the
   * product.
   */
  public MBConfigParser() {
    this.mAllowWildcard = true;
    this.mProductName = "";
  }

  public MBConfigParser(String aProductName) {
    mProductName = aProductName;
  }

  public IMotherboardConfig getMotherboard() {
    return mMotherMoard;
  }

  public void setMotherboard(IMotherboardConfig aMotherboard) {
    mMotherMoard = aMotherboard;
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
    // Lines that are empty after cleaning, or that start with #, leave the state unchanged.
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

  /**
   * Cuts the line at the first semicolon past index 0, so "Fan=1 ; note" becomes "Fan=1 " before
   * trimming.
   */
  private String removeComment(String line) {
    int i = line.indexOf(";");
    if (i > 0) {
      return line.substring(0, i);
    } else {
      return line;
    }
  }

  public void allowWildcard() {
    this.mAllowWildcard = true;
  }

  public void againstWildcard() {
    this.mAllowWildcard = false;
  }

  public boolean isAllowWildcard() {
    return mAllowWildcard;
  }

}
