/*
 * Builds baseboard records from dmidecode output. The constructor runs the tool once and keeps its
 * text, and getRecords hands that text to execute. execute reads the first DMI type 2 entry into
 * one row of values and returns it through returnResult. When dmidecode yields an empty string or
 * reports a missing command, the content stays null and execute returns an empty result.
 */
package com.velvera.ssm.sysinfo.element.baseboard.impl;

import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.baseboard.BaseboardEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiBaseboardInfo extends AbstractBaseboardInfo implements ICommandParser {
  private static Logger logger = LoggerFactory.getLogger(DmiBaseboardInfo.class);
  
  private String mDmiContent = null;
  
  public DmiBaseboardInfo() {
    
    // Try to get content from dmidecode tool.
    String content = CommandShell.execute("dmidecode");
    
    // If -1 != content.indexOf("command not found"), dmidecode tool is missing.
    if (!content.equals("") && (-1 == content.indexOf("command not found"))) {
      mDmiContent = content;
    }
  }

  public String[][] getRecords() {
    return execute(mDmiContent);
  }
  
  @Override
  public String[][] execute(String aContent) {
    
    List<String[]> result = new ArrayList<String[]>();
    // Null content means dmidecode gave no usable output, so the empty list is passed through
    // returnResult just as a parsed one would be.
    if (null == aContent) {
      return returnResult(result);
    }
    
    try {
      // Get Type 2 Info
      DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
      String[] dmiType2 = dmiInfo.getDMITypeInfoString(2);
      
      // Without a type 2 (baseboard) entry no row is produced, and only the first entry is read
      // when several exist.
      if ((null == dmiType2) || (0 == dmiType2.length)) {
        return returnResult(result);
      }

      // The row is built in a fixed column order, and its last entry is left as an empty string.
      String[] values = { dmiInfo.getValue(dmiType2[0], BaseboardEnum.PRODUCT_NAME), 
                          dmiInfo.getValue(dmiType2[0], BaseboardEnum.PRODUCT_NAME),
                          dmiInfo.getValue(dmiType2[0], BaseboardEnum.MANUFACTURER),
                          dmiInfo.getValue(dmiType2[0], BaseboardEnum.SERIAL_NO),
                          dmiInfo.getValue(dmiType2[0], BaseboardEnum.ASSET_TAG),
                          dmiInfo.getValue(dmiType2[0], BaseboardEnum.VERSION),
                          ""};
      combineResult(result, values);
    } catch (Exception e) {
      logger.error("Fails to get baseboard via dmidecode.", e);
    }
    
    return returnResult(result);
  }

  @Override
  public String getCommand() {
    return "dmidecode";
  }

  @Override
  public String getDescription() {
    return "Baseboard(dmidecode) parser on Linux(RehHat and Suse) platform";
  }
}
