package com.velvera.ssm.tmhealth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvera.ssm.dao.health.ItemBeanUtil;
import com.velvera.ssm.dao.health.vo.ItemBean;
import com.velvera.ssm.tmhealth.HWFactory;
import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.MBConfigFactory;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.MemDIMMConfigFactory;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;
import com.velvera.ssm.tmhealth.model.internal.MotherboardObjectImpl;
import com.velvera.ssm.tmhealth.monitoritem.ISwitchObject;
import com.velvera.ssm.tmhealth.proxy.NativeChipProxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The INI parsers and the native chip path (LM87 sample board over HWFactory's testing map).
 */
class SensorModelTest {
    private static final String BOARD = "SAMPLE-LM87";

    private static InputStream resource(String aName) {
        return SensorModelTest.class.getClassLoader().getResourceAsStream(aName);
    }

    private static InputStream text(String aText) {
        return new ByteArrayInputStream(aText.getBytes(StandardCharsets.UTF_8));
    }

    @AfterEach
    void leaveTestingMode() {
        HWFactory.setTestingModelName(null);
        HWFactory.disableTestingMode();
    }

    @Test
    void motherboardIniIsParsed() {
        IMotherboardConfig mb = MBConfigFactory.read(resource("AllSuperD.ini"), BOARD);
        assertEquals(BOARD, mb.getName());
        assertEquals(1, mb.getBusType());
        List<IMonitorItemConfig> items = mb.getMonitorItems();
        assertEquals(5, items.size());
        assertEquals("System Temp", items.get(1).getName());
        assertEquals(1, items.get(1).getLocalIndex());
        assertEquals(0x28, items.get(3).getOffset());
        assertEquals(3, items.get(3).getGlobalIndex());
        assertEquals("LM87.2e", items.get(3).getChipKey());
        assertEquals(8, mb.getParameters().size());
        assertEquals(0x30, mb.getParameter("FAN1DIV").getBitMask());
        assertNull(MBConfigFactory.read(resource("AllSuperD.ini"), "NO-SUCH-BOARD"));
    }

    @Test
    void memDimmIniIsParsed() {
        IMemDIMMConfig dimms = MemDIMMConfigFactory.read(text("[_B1_]\nGPIO:1,2\n00:01:18:P1-DIMMA1\n01:02:1a:P1-DIMMB1\n[_B2_]\n00:01:18:X\n"), "B1");
        assertEquals(1, dimms.getHighGpio());
        assertEquals(2, dimms.getLowGpio());
        assertEquals(2, dimms.getMemDIMMItems().size());
        assertEquals(0x1a, dimms.getMemDIMMItems().get(1).getSlave());
        assertEquals("P1-DIMMB1", dimms.getMemDIMMItems().get(1).getDescription());
        assertThrows(RuntimeException.class, () -> MemDIMMConfigFactory.read(text("[_B1_]\n00:01:18\n"), "B1"));
    }

    @Test
    void historyMapsModelToIni() throws Exception {
        assertNull(MBObjectFactory.createHistoryIni(BOARD, resource("MB-History.properties")));
        assertEquals("b.ini", MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=HWV\nX1.B.FileName=b.ini\n")));
        assertThrows(MBVersionHistoryDefinitionException.class, () -> MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=HWV\n")));
        assertThrows(MBVersionHistoryDefinitionException.class,
                () -> MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=NOPE\nX1.B.FileName=b.ini\n")));
    }

    /** The sample board built from AllSuperD.ini, reading the given registers of the LM87 at 2E. */
    private static IMotherboardObject sampleBoard(Map<String, Byte> aRegisters) throws Exception {
        // No PCI config space here: a known board ID keeps the reading provider from probing it.
        Field boardId = HWFactory.class.getDeclaredField("mSvidNssid");
        boardId.setAccessible(true);
        boardId.set(null, "00000000");
        HWFactory.setTestingModelName(BOARD);
        HWFactory.setTestingMap(aRegisters);
        IMotherboardConfig cfg = MBConfigFactory.read(resource("AllSuperD.ini"), BOARD);
        IMotherboardObject mb = new MotherboardObjectImpl(cfg);
        MBObjectFactory.building(cfg, mb, new ResourceCreator(BOARD));
        return mb;
    }

    private static Map<String, Byte> registers(int... aOffsetValues) {
        Map<String, Byte> map = new HashMap<>();
        for (int i = 0; i < aOffsetValues.length; i += 2) {
            map.put("1,2e," + Integer.toHexString(aOffsetValues[i]), (byte) aOffsetValues[i + 1]);
        }
        return map;
    }

    @Test
    void statesFollowChipReadingsAndLimits() throws Exception {
        // CPU temp 95 over its 90 limit, system temp 30 (limit 70), 12V 192 * 62.5 mV within
        // 173..211, FAN1 count 250 with divisor 2 below the count-200 limit, intrusion bit set.
        Map<String, Byte> regs = registers(0x26, 95, 0x37, 90, 0x27, 30, 0x39, 70, 0x24, 192, 0x2e, 211, 0x2f, 173,
                0x28, 250, 0x47, 0x10, 0x3c, 200, 0x42, 0x80, 0x46, 0x01);
        IMotherboardObject mb = sampleBoard(regs);
        MotherboardAdapter adapter = new MotherboardAdapter(mb);
        List<ItemBean> beans = ItemBeanUtil.newItemBeanList(adapter.getAllItems());
        assertEquals("CPU Temp 95 C 2", beans.get(0).getName() + " " + beans.get(0).getDesc() + " " + beans.get(0).getState());
        assertEquals("System Temp 30 C 0", beans.get(1).getName() + " " + beans.get(1).getDesc() + " " + beans.get(1).getState());
        assertEquals(12.0, beans.get(2).getReading());
        assertEquals(13.187, beans.get(2).getHighLimit());
        assertEquals(0, beans.get(2).getState());
        assertEquals(2700.0, beans.get(3).getReading());
        assertEquals(3375.0, beans.get(3).getLowLimit());
        assertEquals(2, beans.get(3).getState());
        assertEquals("Triggered", beans.get(4).getDesc());

        ISwitchObject intrusion = adapter.getChassisIntusionSensor();
        intrusion.reset();
        assertEquals((byte) 0x81, regs.get("1,2e,46"));
    }

    @Test
    void readingCacheServesTheLastFetch() throws Exception {
        Map<String, Byte> regs = registers(0x26, 45, 0x37, 90);
        IMotherboardObject mb = sampleBoard(regs);
        IMonitorItemObject cpuTemp = mb.getMonitorItemObject("Item_CPUTEMP");
        NativeChipProxy proxy = new NativeChipProxy(cpuTemp.getChip().getInternalChip());
        proxy.setReadingReady(true);
        proxy.fetchReading(cpuTemp);
        regs.put("1,2e,26", (byte) 60);
        assertEquals(45, proxy.getTemperatureReading(cpuTemp));
        proxy.fetchReading(cpuTemp);
        assertEquals(60, proxy.getTemperatureReading(cpuTemp));
        assertTrue(proxy.getTemperatureHighLimit(cpuTemp) == 90);
    }
}
