/*
 * Supplies the SMBIOS provider to element readers that are handed an ISysInfoSupport.
 */
package com.velvera.ssm.sysinfo.core;

import com.velvera.ssm.sysinfo.smbios.ISmBiosProvider;

/**
 * Gives the element readers the platform specific modules.
 */
public interface ISysInfoSupport {
    ISmBiosProvider getSmBiosProvider();
}
