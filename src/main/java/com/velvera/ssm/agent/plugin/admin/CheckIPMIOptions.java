/*
 * Parses key=value flag strings into three booleans for config generation; every flag stays false
 * unless an entry sets it.
 */
package com.velvera.ssm.agent.plugin.admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckIPMIOptions {
	
	private static Logger logger =
			LoggerFactory.getLogger(CheckIPMIOptions .class);

	private boolean mIsCheckIPMI = false;
	private boolean mIsCheckNM = false;
	private boolean mIsClearPolicies = false;

	public CheckIPMIOptions(String[] aAgvs) {
		if(aAgvs==null || aAgvs.length==0){
			return;
		}
		for(String argv:aAgvs){
			// The entry is split on every =, so a=b=c and a value-less key= both fail the two-part
			// test. Unknown keys are ignored, a repeated key keeps its last value, and
			// parseBoolean yields true only for true in any letter case.
			String[] kv_pair = argv.split("=");
			if(kv_pair.length !=2){
				logger.warn("CheckIPMIOptions error: {}", argv);
				// Skip malformed entries instead of reading a missing value
				continue;
			}
			if(kv_pair[0].equals("isCheckIpmi")){
				mIsCheckIPMI = Boolean.parseBoolean(kv_pair[1]);
			}else if (kv_pair[0].equals("isCheckNM")){
				mIsCheckNM = Boolean.parseBoolean(kv_pair[1]);
			}else if (kv_pair[0].equals("isClearPolicies")){
				mIsClearPolicies = Boolean.parseBoolean(kv_pair[1]);
			}
		}
	}
	
	public boolean isCheckIPMI(){
		return mIsCheckIPMI;
	}
	
	public boolean isCheckNM(){
		return mIsCheckNM;
	}
	public boolean isClearPolicies(){
		return mIsClearPolicies;
	}
}
