/*
 * Returns one Linux family's pointing device listing as a single String.
 */
package com.velvera.ssm.sysinfo.element.pointingdevice;

/**
 * Pointing device listing of one Linux family.
 */
public interface IPointingDeviceConsole {
    String getHwInfo();
}
