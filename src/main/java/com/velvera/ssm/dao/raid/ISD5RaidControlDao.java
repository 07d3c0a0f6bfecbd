/*
 * All IRaidControlDao queries remain, and the extra list uses the same ItemBean type as the other
 * health sources.
 */
package com.velvera.ssm.dao.raid;

import com.velvera.ssm.dao.health.vo.ItemBean;

import java.util.List;

/**
 * RAID data access that also gives the RAID items of the health monitor.
 */
public interface ISD5RaidControlDao extends IRaidControlDao {

	List<ItemBean> getRaidItemBeans();
}
