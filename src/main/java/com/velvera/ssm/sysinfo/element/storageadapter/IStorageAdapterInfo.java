/*
 * RAID adapter reader that also reports adapter numbers, either without input or from text passed
 * in.
 */
package com.velvera.ssm.sysinfo.element.storageadapter;

import com.velvera.ssm.sysinfo.core.IElementInfo;

import java.util.List;

/**
 * Reader of the RAID adapter records.
 */
public interface IStorageAdapterInfo extends IElementInfo {
    List<Integer> getAdapterNumbers();

    List<Integer> getAdapterNumbers(String aContent);
}
