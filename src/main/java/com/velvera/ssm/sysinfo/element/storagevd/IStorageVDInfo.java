package com.velvera.ssm.sysinfo.element.storagevd;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the storage virtual drive records.
 */
public interface IStorageVDInfo extends IElementInfo {
}
