/*
 * A named hardware version check. getResult reads the hardware each time and may fail with chip or
 * bus errors, while getExpectedResult gives the value it is to match.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.BusInitializationException;

public interface IMBHWVersionCheckFunction {
    String getFunctionName();
    String getExpectedResult();
    String getResult() throws ChipException, BusInitializationException;
}
