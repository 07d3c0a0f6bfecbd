/*
 * Supplies tab entries; the default init ignores its argument and returns this for chaining.
 */
package com.velvera.ssm.agent.web.tab;

import com.velvera.ssm.agent.web.SSMAgentApplication;

import java.util.List;

public interface ITabDataProvider
{
	public List<TabData> getTabDatas();

	public default ITabDataProvider init(SSMAgentApplication aApp)
	{
		return this;
	}
}
