package com.velvera.ssm.agent.plugin.systeminfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.dao.systemInfo.ISystemInfo;
import com.velvera.ssm.dao.systemInfo.filter.DeviceLookupEnum;
import com.velvera.ssm.dao.systemInfo.filter.SystemInfoFilter;
import com.velvera.ssm.dao.systemInfo.vo.AccountBean;
import com.velvera.ssm.dao.util.ServiceLocator;
import com.velvera.ssm.model.plugin.internal.PluginExecutionContextImp;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.sysinfo.cli.SysInfoNameEnum;

import java.util.List;

import org.apache.commons.cli.DefaultParser;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The systeminfo plugin and the inventory DAO, in this process (records that need no dmidecode).
 */
class SystemInfoPluginTest {

    static IPluginState execute(String... aArgs) throws Exception {
        SystemInfoPlugin plugin = new SystemInfoPlugin();
        return plugin.execute(new PluginExecutionContextImp(new DefaultParser().parse(plugin.getOptions(), aArgs)));
    }

    @Test
    void indexAnswersOneCategoryAsJson() throws Exception {
        IPluginState state = execute("-i", String.valueOf(SysInfoNameEnum.timezone.getValue()));
        assertEquals(ExitCodeEnum.OK, state.getExitCode());
        JSONObject zone = (JSONObject) ((JSONArray) JSONValue.parse(state.getSummary())).get(0);
        assertTrue(((String) zone.get("Description")).matches("\\(GMT[+-]\\d{4}\\)"), state.getSummary());
        assertEquals(ExitCodeEnum.CRITICAL, execute("-i", "x").getExitCode());
    }

    @Test
    void noOptionAnswersAllCategories() throws Exception {
        JSONObject all = (JSONObject) JSONValue.parse(execute().getSummary());
        assertEquals(SysInfoNameEnum.values().length, all.size());
        JSONArray accounts = (JSONArray) all.get(String.valueOf(SysInfoNameEnum.account.getValue()));
        assertTrue(accounts.stream().anyMatch(a -> "root".equals(((JSONObject) a).get("Name"))));
    }

    @Test
    void inventoryDaoFillsBeansFromTheRecords() {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("systeminfodao.xml")) {
            ISystemInfo dao = (ISystemInfo) context.getBean("systemInfo");
            List<AccountBean> accounts = dao.getAccountsById(0);
            AccountBean root = accounts.stream().filter(a -> "root".equals(a.getName())).findFirst().get();
            assertEquals("root", root.getDescription());
            assertTrue(new SystemInfoFilter().getDeviceFieldPairList(root, DeviceLookupEnum.ACCOUNT).stream()
                    .anyMatch(p -> "Name".equals(p.getFirst()) && "root".equals(p.getSecond())));
            assertTrue(dao.getTimeZonesById(0).get(0).getDescription().startsWith("(GMT"));
        }
        assertNull(ServiceLocator.getInstance());
    }
}
