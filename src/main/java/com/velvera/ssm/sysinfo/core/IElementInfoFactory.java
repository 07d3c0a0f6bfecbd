/*
 * Returns the element reader for a SysInfoNameEnum name, typed as the caller expects.
 */
package com.velvera.ssm.sysinfo.core;

import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

public interface IElementInfoFactory {
    <T extends IElementInfo> T getObject(SysInfoNameEnum aDevice);
}
