/*
 * Builds the fixed list of top-level tabs, each pairing a page class with a message key and an
 * ordering index. The configuration tab also claims three more page classes, so those pages count
 * as belonging to it.
 */
package com.velvera.ssm.agent.web.tab;

import com.velvera.ssm.agent.web.AlertConfigPage;
import com.velvera.ssm.agent.web.FlashBIOSPage;
import com.velvera.ssm.agent.web.HealthInfoPage;
import com.velvera.ssm.agent.web.MonitorItemConfigPage;
import com.velvera.ssm.agent.web.PowerControlPage;
import com.velvera.ssm.agent.web.ReportPage;
import com.velvera.ssm.agent.web.SSMAgentApplication;
import com.velvera.ssm.agent.web.SetupAdminPwdPage;
import com.velvera.ssm.agent.web.SystemInfoPage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DefaultTabDataProvider implements ITabDataProvider
{

	@Inject
	private SSMAgentApplication app;

	@Override
	public List<TabData> getTabDatas()
	{
		List<TabData> list = new ArrayList<TabData>();
		list.add(new TabData(HealthInfoPage.class, "AgentTabBasePage.tab.healthInfo", 0));
		list.add(new TabData(SystemInfoPage.class, "AgentTabBasePage.tab.systemInfo", 1));
		// Alert configuration is the page this tab opens; the pages added next are grouped under
		// the same tab.
		TabData configTabData = new TabData(AlertConfigPage.class, "AgentTabBasePage.tab.configuration", 2);
		configTabData.addSubPageClass(MonitorItemConfigPage.class)
		.addSubPageClass(SetupAdminPwdPage.class)
		.addSubPageClass(FlashBIOSPage.class);
		list.add(configTabData);
		list.add(new TabData(ReportPage.class, "AgentTabBasePage.tab.report", 3));
		// Index 6 follows 3 with a gap, but compareTo only compares the numbers, so this tab still
		// orders after the report tab.
		list.add(new TabData(PowerControlPage.class, "AgentTabBasePage.tab.powercontrol", 6));
		return list;
	}

}
