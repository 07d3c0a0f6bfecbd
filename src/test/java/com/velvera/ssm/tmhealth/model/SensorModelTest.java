/*
 * Tests three INI-style parsers. MBConfigFactory reads one board's section of AllSuperD.ini.
 * MemDIMMConfigFactory reads one board's DIMM section. MBObjectFactory.createHistoryIni maps a
 * board model to its INI file name through version-history properties. Inputs come either from
 * classpath resources through resource() or from inline text through text(), so small or malformed
 * cases can be written in the test itself.
 */
package com.velvera.ssm.tmhealth.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velvera.ssm.tmhealth.config.IMonitorItemConfig;
import com.velvera.ssm.tmhealth.config.IMotherboardConfig;
import com.velvera.ssm.tmhealth.config.MBConfigFactory;
import com.velvera.ssm.tmhealth.config.memddr.IMemDIMMConfig;
import com.velvera.ssm.tmhealth.config.memddr.MemDIMMConfigFactory;
import com.velvera.ssm.tmhealth.mbversionhistory.MBVersionHistoryDefinitionException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The INI parsers of the native chip path (board, DIMM and version-history files).
 */
class SensorModelTest {
    private static final String BOARD = "SAMPLE-LM87";

    /**
     * getResourceAsStream gives null when the resource is not on the test classpath.
     */
    private static InputStream resource(String aName) {
        return SensorModelTest.class.getClassLoader().getResourceAsStream(aName);
    }

    private static InputStream text(String aText) {
        return new ByteArrayInputStream(aText.getBytes(StandardCharsets.UTF_8));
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
        // The fourth monitor item (index 3) has global index 3, which matches its position in the
        // list.
        assertEquals(0x28, items.get(3).getOffset());
        assertEquals(3, items.get(3).getGlobalIndex());
        assertEquals("LM87.2e", items.get(3).getChipKey());
        assertEquals(8, mb.getParameters().size());
        assertEquals(0x30, mb.getParameter("FAN1DIV").getBitMask());
        // An unknown board name gives null rather than an exception.
        assertNull(MBConfigFactory.read(resource("AllSuperD.ini"), "NO-SUCH-BOARD"));
    }

    @Test
    void memDimmIniIsParsed() {
        // Two sections are given so the test can show that asking for B1 stops at the [_B2_]
        // header. GPIO:1,2 gives high 1 and low 2, and each colon-separated item line gives two
        // hex numbers, a slave address and a description.
        IMemDIMMConfig dimms = MemDIMMConfigFactory.read(text("[_B1_]\nGPIO:1,2\n00:01:18:P1-DIMMA1\n01:02:1a:P1-DIMMB1\n[_B2_]\n00:01:18:X\n"), "B1");
        assertEquals(1, dimms.getHighGpio());
        assertEquals(2, dimms.getLowGpio());
        assertEquals(2, dimms.getMemDIMMItems().size());
        assertEquals(0x1a, dimms.getMemDIMMItems().get(1).getSlave());
        assertEquals("P1-DIMMB1", dimms.getMemDIMMItems().get(1).getDescription());
        // An item line with only three fields, lacking the description, makes read throw.
        assertThrows(RuntimeException.class, () -> MemDIMMConfigFactory.read(text("[_B1_]\n00:01:18\n"), "B1"));
    }

    @Test
    void historyMapsModelToIni() throws Exception {
        // The sample board has no entry in MB-History.properties, so no INI is named.
        assertNull(MBObjectFactory.createHistoryIni(BOARD, resource("MB-History.properties")));
        // Ver=B selects the key X1.B.FileName, whose value is returned.
        assertEquals("b.ini", MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=HWV\nX1.B.FileName=b.ini\n")));
        // Without the FileName key for the selected version the definition is rejected, and an
        // unknown Func value is rejected in the same way.
        assertThrows(MBVersionHistoryDefinitionException.class, () -> MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=HWV\n")));
        assertThrows(MBVersionHistoryDefinitionException.class,
                () -> MBObjectFactory.createHistoryIni("X1", text("X1.Ver=B\nX1.Func=NOPE\nX1.B.FileName=b.ini\n")));
    }
}
