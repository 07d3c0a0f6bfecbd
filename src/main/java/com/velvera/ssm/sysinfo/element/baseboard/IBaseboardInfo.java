package com.velvera.ssm.sysinfo.element.baseboard;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the baseboard records.
 */
public interface IBaseboardInfo extends IElementInfo {
}
