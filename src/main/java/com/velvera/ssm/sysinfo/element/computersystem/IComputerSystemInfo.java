package com.velvera.ssm.sysinfo.element.computersystem;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the computer system records.
 */
public interface IComputerSystemInfo extends IElementInfo {
}
