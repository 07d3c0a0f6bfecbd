package com.velvera.ssm.sysinfo.core.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvera.ssm.sysinfo.core.ostype.OSTypeEnum;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Record building, picking and filtering of the element readers, and the OS family rules.
 */
class ElementInfoRulesTest {

    static class Slots extends AbstractElementInfo {
        @Override
        public String[] getDisplayFields() {
            return new String[] { "Slot", "Type", "Usage" };
        }

        @Override
        public String[][] getRecords() {
            List<String[]> result = new java.util.ArrayList<>();
            combineResult(result, new String[] { " SLOT1 ", "PCI Express", "Available" });
            combineResult(result, new String[] { "SLOT2", null, "In Use" });
            combineResult(result, new String[] { "SLOT3", "PCI Express" });
            return returnResult(result);
        }
    }

    @Test
    void recordsPairFieldsWithTrimmedValues() {
        String[][] records = new Slots().getRecords();
        assertArrayEquals(new String[] { "Slot", "SLOT1", "Type", "PCI Express", "Usage", "Available" }, records[0]);
        assertArrayEquals(new String[] { "Slot", "SLOT2", "Type", "", "Usage", "In Use" }, records[1]);
        assertEquals("", records[2][5]);
    }

    @Test
    void picksByOneBasedIndexAndFiltersOnEveryPair() {
        Slots slots = new Slots();
        String[][] picked = slots.getRecords(new Integer[] { 3, 0, 1, 4 });
        assertEquals(Arrays.asList("SLOT3", "SLOT1"), Arrays.asList(picked[0][1], picked[1][1]));
        Map<String, String> filter = new HashMap<>();
        filter.put("Type", "pci express");
        assertEquals(2, slots.getRecords(filter).length);
        filter.put("Usage", "Available");
        assertEquals("SLOT1", slots.getRecords(filter)[0][1]);
        filter.put("Nothing", "x");
        assertEquals(0, slots.getRecords(filter).length);
    }

    @Test
    void osFamilyAndSubtypeFromTheCaption() {
        OSTypeEnum rhel = OSTypeEnum.parseType("Red Hat Enterprise Linux Server release 6.5");
        assertEquals(OSTypeEnum.RHEL, rhel);
        assertEquals("6", rhel.getSubtype());
        assertEquals(OSTypeEnum.UBUNTU, OSTypeEnum.parseType("Debian GNU/Linux 12"));
        assertEquals(OSTypeEnum.SUSE, OSTypeEnum.parseType("SUSE Linux Enterprise Server 15 SP4"));
        assertEquals(OSTypeEnum.RHEL, OSTypeEnum.parseType(null));
    }
}
