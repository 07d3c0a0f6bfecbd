/*
 * Memory health view: a monitored flag, CECC and UECC item lists, the same items paired, a save
 * switch and an all-in-one status.
 */
package com.velvera.ssm.dao.memory;

import com.velvera.ssm.common.Pair;
import com.velvera.ssm.dao.health.vo.ItemBean;

import java.util.List;

public interface IMemoryInfo {
    boolean isMonitored();
    List<ItemBean> getCECCMemoryHealthItems();
    List<ItemBean> getUECCMemoryHealthItems();
    List<Pair<ItemBean, ItemBean>> getMemoryHealthItems();
    void save(boolean isEnalbe);
    boolean getAllInOneStatus();
}
