package com.velvera.ssm.tmhealth.mbversionhistory;

import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.IMBHWVersionCheckFunction;

import java.util.LinkedList;
import java.util.List;

/**
 * A VersionFunction to define a name of INI file for motherboard version and check functions for MB version.
 */
public class VersionFunction {
	private final String mINIFileName;
	
	/**
	 * Checks are kept in '.Func' order. The getter returns this list itself, so changes made
	 * through it affect matching.
	 */
	private List<IMBHWVersionCheckFunction> mCheckFuncList = new LinkedList<IMBHWVersionCheckFunction>();
	
	public VersionFunction(String aINIFileName) {
		mINIFileName = aINIFileName;
	}
	
	public String getINIFileName() {
		return mINIFileName;
	}
	
	public void addCheckFunction(IMBHWVersionCheckFunction aMBVerCheckFunc) {
		mCheckFuncList.add(aMBVerCheckFunc);
	}
	
	public List<IMBHWVersionCheckFunction> getCheckFunctionList() {
		return mCheckFuncList;
	}
	
}
