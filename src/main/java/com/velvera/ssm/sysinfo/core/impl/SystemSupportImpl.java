package com.velvera.ssm.sysinfo.core.impl;

import com.velvera.ssm.sysinfo.core.ISysInfoSupport;
import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;
import com.velvera.ssm.sysinfo.smbios.platform.SystemSmBiosProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  ISysInfoSupport Implementation for get different platform specific modules
 *
 */
public class SystemSupportImpl implements ISysInfoSupport {
	private static Logger logger = LoggerFactory.getLogger(SystemSupportImpl.class);

    /**
     * Get the SM BIOS Provider specific platform
     */
    @Override
    public ISmBiosProvider getSmBiosProvider() {
    	// Throwable is caught so load or link errors from the platform provider return null
    	// instead of propagating; callers must handle a null provider.
    	try {
    		return SystemSmBiosProvider.getInstance();
    	} catch(Throwable t) { // Need to catch all exception
    		logger.error("Get SystemSmBiosProvider failed.", t);
    	}
    	return null;
    }

    /**
     * Set the SM BIOS Provider specific platform
     * @param aSmBiosProvider
     */
    public void setSmBiosProvider(ISmBiosProvider aSmBiosProvider) {
    }

}
