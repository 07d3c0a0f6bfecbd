/*
 * Reads the disk items for a host id as ItemBean entries and takes edited items back through save.
 */
package com.velvera.ssm.dao.storage;

import com.velvera.ssm.dao.health.vo.ItemBean;

import java.util.List;

/**
 * Storage (disk) health items and their monitor settings.
 */
public interface IStorageInfo {

	List<ItemBean> getStoragesById(int aHostObjectId);

	void save(List<ItemBean> aItemBeans);
}
