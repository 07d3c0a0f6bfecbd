package com.velvera.ssm.sysinfo.element.bios;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the BIOS records.
 */
public interface IBiosInfo extends IElementInfo {
}
