package com.velvera.ssm.dao.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.ipmi.SsmIPMI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The monitor-item DAO as the web UI gets it from Spring, over a copy of the BMC stand-in.
 */
class MonitorItemDaoTest {
    private static Path sBmc;
    private static byte[] sSensorCfg;
    private static ClassPathXmlApplicationContext sContext;

    @BeforeAll
    static void load() throws Exception {
        sBmc = Files.createTempFile("bmc", ".properties");
        Files.copy(new File("config/bmc-standin.properties").toPath(), sBmc, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("ssm.bmc.standin", sBmc.toString());
        File cfg = new File(SsmIPMI.IPMI_CFG_FILEPATH);
        sSensorCfg = cfg.isFile() ? Files.readAllBytes(cfg.toPath()) : null;
        sContext = new ClassPathXmlApplicationContext("healthdao.xml", "systeminfodao.xml");
    }

    @AfterAll
    static void restore() throws Exception {
        sContext.close();
        System.clearProperty("ssm.bmc.standin");
        Path cfg = new File(SsmIPMI.IPMI_CFG_FILEPATH).toPath();
        if (sSensorCfg == null) {
            Files.deleteIfExists(cfg);
        } else {
            Files.write(cfg, sSensorCfg);
        }
        SsmIPMI.clearIPMICfg();
    }

    private static ItemBean find(List<ItemBean> aItems, String aName) {
        return aItems.stream().filter(ib -> ib.getName().equals(aName)).findFirst().get();
    }

    @Test
    void itemBeansAndSavedLimitsAndMonitorFlags() throws Exception {
        IMonitorItem dao = (IMonitorItem) sContext.getBean("healthDao");
        List<ItemBean> items = dao.getAllMonitorItems();
        assertEquals(15, items.size());
        ItemBean temp = find(items, "CPU1 Temp");
        assertEquals(45.0, temp.getReading());
        assertEquals(90.0, temp.getHighLimit());
        assertEquals("C", temp.getUnit());
        assertEquals(12.1, find(items, "12V").getReading());
        assertEquals(0, find(items, "PS1 Status").getState());
        assertEquals(2, dao.getPowerItems().get(0).size());

        temp.setHighLimit(40);
        find(items, "FAN2").setMonitored(false);
        find(items, "12V").setLowLimit(11.5);
        dao.saveAllMonitorItems(items);

        List<ItemBean> again = dao.getAllMonitorItems();
        assertEquals(40.0, find(again, "CPU1 Temp").getHighLimit());
        assertEquals(2, find(again, "CPU1 Temp").getState());
        assertFalse(find(again, "FAN2").isMonitored());
        assertEquals(11.5, find(again, "12V").getLowLimit());
        String bmc = new String(Files.readAllBytes(sBmc), StandardCharsets.UTF_8);
        assertTrue(bmc.matches("(?s).*\\nsensor\\.1=CPU1 Temp\\|TEMP\\|45\\|[0-9]+\\|40\\n.*"), bmc);
        assertTrue(bmc.contains("sensor.20=12V|VOLTAGE|12.1|11.5|13.2") && bmc.contains("sensor.42=PS1 Input Power|WATT|180|0|1000|"), bmc);
    }
}
