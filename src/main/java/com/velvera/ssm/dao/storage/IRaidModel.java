/*
 * Two queries: the available adapter numbers as Integer values, and disk details as DeviceBean
 * entries.
 */
package com.velvera.ssm.dao.storage;

import com.velvera.ssm.dao.storage.bean.DeviceBean;

import java.util.List;

/**
 * A disk controller queried through its own tool.
 */
public interface IRaidModel {

	List<Integer> getAvailableAdapters();

	List<DeviceBean> getAllDeviceInfo();
}
