/*
 * Singleton that works out once, through IPMI over KCS, whether RoT is supported and caches the
 * answer; null means not yet determined, and reset clears it.
 */
package com.velvera.ssm.dao.bios.internal;

import com.velvera.ssm.ipmi.IpmiUtil;
import com.velvera.ssm.ipmi.SsmIPMI;
import com.velvera.ssm.ipmi.SsmIPMIProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoTDetector {
	
	private Boolean isRoT;

	private final static Logger logger = LoggerFactory.getLogger(RoTDetector.class);

	private RoTDetector() {
	}

	private static class Holder {
		static final RoTDetector instance = new RoTDetector();
	}

	public static RoTDetector get() {
		return Holder.instance;
	}
	
	public boolean isRoTSupport() {
		if(isRoT != null) {
		    return isRoT;
		}
				
		SsmIPMI ssmipmi = SsmIPMIProvider.get().provideWithKCSProtocol();
		try {
			// Asks only when KCS is ready and isX9 is false; otherwise, or on any exception, false
			// is cached and not retried until reset.
			if(IpmiUtil.isKcsReady() && !ssmipmi.isX9()) {
				isRoT = ssmipmi.isRoTSupport();
			} else {
			    isRoT = false;
			}
		} catch (Exception e) {
			logger.error("",e);
			isRoT = false;
		}

		return isRoT;
	}
	
	void reset() {
		isRoT = null;
	}
}
