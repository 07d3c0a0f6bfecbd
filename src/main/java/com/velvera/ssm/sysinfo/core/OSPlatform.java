/*
 * Gives static access to the default system information factory and to one shared WMI accessor,
 * which is built on first use.
 */
package com.velvera.ssm.sysinfo.core;

import com.velvera.ssm.sysinfo.core.impl.JacobElementImpl;
import com.velvera.ssm.sysinfo.core.impl.SysInfoFactoryImpl;

/**
 * Entry points to the platform's system information access.
 */
public class OSPlatform {
    private static IWindowsElement sWindowsElement = null;

    private OSPlatform() {
    }

    public static ISysInfoFactory getDefaultSysInfoFactory() {
        return SysInfoFactoryImpl.getInstance();
    }

    public static synchronized IWindowsElement getWindowsElement() {
        // The method is synchronized, so concurrent first calls build only one JacobElementImpl;
        // every later call returns that same object.
        if (null == sWindowsElement) {
            sWindowsElement = new JacobElementImpl();
        }
        return sWindowsElement;
    }
}
