/*
 * Holds the function name and expected-result string shared by the concrete motherboard version
 * checks, so a subclass only has to supply getResult, which reads the live hardware value.
 */
package com.velvera.ssm.tmhealth.mbversionhistory.checkfunction;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.model.BusInitializationException;

public abstract class GenericMBHWVersionCheckFunction implements IMBHWVersionCheckFunction {
	private final String mFunctionName;
	private final String mExpectedResult;
	
	public GenericMBHWVersionCheckFunction(String aFunctionName, String aExpectedResult) {
		mFunctionName = aFunctionName;
		mExpectedResult = aExpectedResult;
	}

	@Override
	public String getFunctionName() {
		return mFunctionName;
	}
	
	@Override
	public String getExpectedResult() {
		return mExpectedResult;
	}

	@Override
	public abstract String getResult() throws ChipException, BusInitializationException;

}
