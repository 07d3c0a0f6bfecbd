package com.velvera.ssm.tmhealth.mbversionhistory;

import com.velvera.ssm.tmhealth.chip.ChipException;
import com.velvera.ssm.tmhealth.mbversionhistory.checkfunction.IMBHWVersionCheckFunction;
import com.velvera.ssm.tmhealth.model.BusInitializationException;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the candidate versions of one motherboard model, in the order they were added;
 * getHistoryINIFile returns the first one that matches.
 */
public class MBVersion {
	private static Logger logger = LoggerFactory.getLogger(MBVersion.class);
	
	private final String mModel;
	
	List<VersionFunction> mVerFuncList = new LinkedList<VersionFunction>();
	
	public MBVersion(String aModel) {
		mModel = aModel;
	}
	
	public String getModel() {
		return mModel;
	}
	
	public void addVersionFunction(VersionFunction aVerFunc) {
		mVerFuncList.add(aVerFunc);
	}
	
	public List<VersionFunction> getVersionFunctions() {
		return mVerFuncList;
	}
	
	/**
	 * To check if this mother board is the specific version was specified in history INI file name.
	 * @return The INI file name of the first version whose check functions all pass, or null if none.
	 */
	public String getHistoryINIFile() {
		// A version matches only when every one of its check functions passes. A version with no
		// check functions always matches, so list order decides the result.
		for(VersionFunction verFunc:mVerFuncList) {
			int pass = 0;
			for(IMBHWVersionCheckFunction checkFunc:verFunc.getCheckFunctionList()) {
				logger.debug("Check func:{}", checkFunc.getFunctionName());
				boolean reversed = false;
				String expectedStr = checkFunc.getExpectedResult();
				
				logger.debug("Expected result:{}", expectedStr);
				
				// There should have '&&' or '||' or none of them in the expected result.
				boolean isAnd = false;
				boolean isOr = false;
				// An operator counts only after the first character, and '&&' takes precedence
				// when both appear.
				if(expectedStr.indexOf("&&")>0) {
					isAnd = true;
				} else if(expectedStr.indexOf("||")>0) {
					isOr = true;
				}
				
				// Check if both of '&&' and '||' in the expected result. It won't be allowed.
				if(isAnd && isOr) {
					throw new RuntimeException("There should be no '&&' and '||' in the same check function: "+expectedStr);
				}
				
				// Split it to the string array.
				String [] expectedStrAry = null;
				if(isAnd) {
					expectedStrAry = expectedStr.split("&&");
				} else if(isOr) {
					expectedStrAry = expectedStr.split("\\|\\|");
				} else {
					expectedStrAry = new String []{expectedStr};
				}
				
				String resultStr = null;
				
				try {
					// A read failure becomes unchecked and aborts the whole search, not just this
					// version.
					resultStr = checkFunc.getResult();
					logger.debug("Result:{}", resultStr);
				} catch (ChipException e) {
					throw new RuntimeException(e.getMessage());
				} catch (BusInitializationException e) {
					throw new RuntimeException(e.getMessage());
				}
				
				// A null reading counts as a failed check, so this version cannot match.
				if(null == resultStr) {
					continue;
				}
				
				int nCheck = 0;
				// Check if they are equal
				for(String aExpectedStr:expectedStrAry) {
					// A '!!' prefix negates only its own expected value
					reversed = false;
					aExpectedStr = aExpectedStr.trim();
					// '!!' negates only when something follows it, and the comparison ignores
					// case. For result "B", "A || !!C" passes: A fails but !!C holds.
					if(aExpectedStr.length()>2 && aExpectedStr.substring(0, 2).equalsIgnoreCase("!!")) {
						reversed = true;
						aExpectedStr = aExpectedStr.substring(2);
					}
					if((!reversed) == (aExpectedStr.equalsIgnoreCase(resultStr))) {
						nCheck++;
					}
				}
				
				// '&&' needs every part to hold, '||' needs any one, and a plain value needs its
				// single part.
				if(isAnd && nCheck == expectedStrAry.length) {
					pass++;
				}
				if(isOr && nCheck > 0) {
					pass++;
					continue;
				}
				if(!isAnd && !isOr && nCheck == 1) {
					pass++;
				}
			}
			
			if(pass == verFunc.getCheckFunctionList().size()) {
				return verFunc.getINIFileName();
			}
		}
		
		return null;
	}
}
