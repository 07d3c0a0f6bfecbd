package com.velvera.ssm.sysinfo.element.storagepd;

import com.velvera.ssm.sysinfo.core.IElementInfo;

/**
 * Reader of the storage physical drive records.
 */
public interface IStoragePDInfo extends IElementInfo {
}
