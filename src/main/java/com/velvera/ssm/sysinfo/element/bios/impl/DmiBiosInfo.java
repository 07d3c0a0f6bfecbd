/*
 * Builds BIOS records from dmidecode output. The constructor runs the tool and keeps its text
 * unless it is empty or reports a missing command, and getRecords passes that text to execute.
 * execute reads the first DMI type 0 entry and the language from the first type 13 entry. It fills
 * a fixed-order row that includes the SMBIOS version and a ROM size converted to KB, then returns
 * it through returnResult.
 */
package com.velvera.ssm.sysinfo.element.bios.impl;

import com.velvera.ssm.common.UnitConverter;
import com.velvera.ssm.sysinfo.command.ICommandParser;
import com.velvera.ssm.sysinfo.element.bios.BiosEnum;
import com.velvera.ssm.sysinfo.util.CommandShell;
import com.velvera.ssm.sysinfo.util.DMITypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmiBiosInfo extends AbstractBiosInfo implements ICommandParser {
  private static Logger logger = LoggerFactory.getLogger(DmiBiosInfo.class);
  
  private String mDmiContent = null;
  
  public DmiBiosInfo() {
    
    // Try to get content from dmidecode tool.
    String content = CommandShell.execute("dmidecode");
    
    // If -1 != content.indexOf("command not found"), dmidecode tool is missing.
    if (!content.equals("") && (-1 == content.indexOf("command not found"))) {
      mDmiContent = content;
    }
  }

  @Override
  public String[][] execute(String aContent) {
    
    List<String[]> result = new ArrayList<String[]>();
    // Null content means no usable dmidecode output, which gives an empty result.
    if (null == aContent) {
      return returnResult(result);
    }
    
    try {
      // Get Type 0 Info
      DMITypeInfo dmiInfo = new DMITypeInfo(aContent);
      String[] dmiItem0 = dmiInfo.getDMITypeInfoString(0);
      
      // Without a type 0 (BIOS) entry no row is produced, and only the first entry is used when
      // several exist.
      if ((null == dmiItem0) || (0 == dmiItem0.length)) {
        return returnResult(result);
      }
      
      // Get Type 13 Info
      String[] dmiItem13 = dmiInfo.getDMITypeInfoString(13);

      // Literal values fill the columns that dmidecode does not report: a fixed name, two TRUE
      // flags and trailing empty strings.
      String[] values = { 
                          "Default System BIOS", 
                          dmiInfo.getValue(dmiItem0[0], BiosEnum.VENDOR),
                          dmiInfo.getValue(dmiItem0[0], BiosEnum.VERSION),
                          dmiInfo.getValue(dmiItem0[0], BiosEnum.BIOS_REVISION),
                          dmiInfo.getValue(dmiItem0[0], BiosEnum.RELEASE_DATE),
                          (0 != dmiItem13.length ? dmiInfo.getValue(dmiItem13[0], "Currently Installed Language") : ""),
                          "TRUE",
                          dmiInfo.getSMBIOSMajorVersion(),
                          dmiInfo.getSMBIOSMinorVersion(),
                          "TRUE",
                          "",
                          convertSizeUnitToKB(dmiInfo.getValue(dmiItem0[0], BiosEnum.ROM_SIZE)),
                          "", "", "", "", "", ""
                        };
      combineResult(result, values);
    } catch (Exception e) {
      logger.error("Fails to get bios via dmidecode.", e);
    }
    
    return returnResult(result);
  }

  @Override
  public String getCommand() {
    return "dmidecode";
  }
  
  @Override
  public String getDescription() {
    return "BIOS(dmidecode) parser on Linux(RehHat and Suse) platform";
  }

  public String[][] getRecords() {
    return execute(mDmiContent);
  }

  /**
   * Splits at the first space into a number and a unit, so "1 MB" becomes "1024", "64 kB" becomes
   * "64", and a value without a space is returned as is. Only MB is scaled, matched
   * case-insensitively. A non-numeric MB size throws, and the catch in execute then returns an
   * empty result.
   */
  private String convertSizeUnitToKB(String aValue) {
    
      if (-1 == aValue.indexOf(" ")) {
        return aValue;
      }
      
      String sizeUnit = aValue.substring(
            aValue.indexOf(" ")).trim();
      
      String sizeValue = aValue.substring(0, 
              aValue.indexOf(" ")).trim();
      
      if (sizeUnit.equalsIgnoreCase(UnitConverter.CapacityUnitEnum.MB.toString())) {
        return String.valueOf(Integer.valueOf(sizeValue).intValue() * 1024);
      }
      
      return sizeValue;
  }
}
